/*
 * Callback that receives a list of folders and a list of playlists together.
 */
package com.mivorio.dev331365.app438304;

import java.util.List;

public interface ListsListener {
    void onLists(List folders, List playlists);
}
