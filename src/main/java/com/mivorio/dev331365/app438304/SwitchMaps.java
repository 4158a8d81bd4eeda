/*
 * Maps constants of PlaylistStatus, PlayerState and RepeatMode, by ordinal, to case numbers
 * starting at 1. Slots for any constant not listed stay 0. Each assignment catches
 * NoSuchFieldError, so a constant that is missing at run time leaves its slot at 0 instead of
 * failing class initialization.
 */
package com.mivorio.dev331365.app438304;

final class SwitchMaps {
   /**
    * For example, the slot at ERROR_LOADING's ordinal holds 2, while a status not assigned below
    * holds 0.
    */
   static final int[] ERROR_TYPE = new int[PlaylistStatus.values().length];
   static final int[] PLAYER_STATE;
   static final int[] REPEAT_MODE;

   static {
      try {
         ERROR_TYPE[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ERROR_TYPE[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ERROR_TYPE[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }

      // Preparing, Stopped, Playing and Paused map to 1 through 4 in that order.
      PLAYER_STATE = new int[PlayerState.values().length];

      try {
         PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError ignored) {
      }

      // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
      REPEAT_MODE = new int[RepeatMode.values().length];

      try {
         REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }

   }
}
