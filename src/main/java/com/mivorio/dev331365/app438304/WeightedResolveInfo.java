/*
 * Pairs a ResolveInfo with a float weight so that entries sort with the highest weight first.
 * Comparison, equality and hash use only the weight's raw bits. Two entries with different
 * ResolveInfo but equal weight are therefore equal.
 */
package com.mivorio.dev331365.app438304;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
  final ActivityHistory owner;

  public final ResolveInfo resolveInfo;

  public float weight;

  public WeightedResolveInfo(ActivityHistory owner, ResolveInfo info) {
    this.owner = owner;
    resolveInfo = info;
  }

  public final int compareTo(Object o) {
    WeightedResolveInfo other = (WeightedResolveInfo) o;
    // Subtracting this weight's bits from the other's gives descending order for non-negative
    // weights. For example, other 2.0 and this 1.0 give a positive result, so this sorts after.
    return Float.floatToIntBits(other.weight) - Float.floatToIntBits(weight);
  }

  public final boolean equals(Object o) {
    if (this != o) {
      if (o != null) {
        if (getClass() == o.getClass()) {
          if (Float.floatToIntBits(weight) == Float.floatToIntBits(((WeightedResolveInfo) o).weight)) {
            return true;
          }
          return false;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  public final int hashCode() {
    // It hashes the same bits that equals compares, so entries that are equal share a hash.
    return Float.floatToIntBits(weight) + 31;
  }

  public final String toString() {
    StringBuilder b = new StringBuilder();
    b.append("[");
    b.append("resolveInfo:").append(resolveInfo.toString());
    // BigDecimal of a float prints its exact binary value. For example, 0.1f prints as
    // 0.100000001490116119384765625.
    b.append("; weight:").append(new BigDecimal(weight));
    b.append("]");
    return b.toString();
  }
}
