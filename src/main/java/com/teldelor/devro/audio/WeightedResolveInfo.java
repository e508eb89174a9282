/*
 * Pairs a resolved activity with a float weight so that lists of these can be sorted by weight,
 * highest first. Equality and the hash code depend on the weight alone.
 */
package com.teldelor.devro.audio;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Pairs a {@link ResolveInfo} with a weight.
 */
public final class WeightedResolveInfo implements Comparable {
    
  public final ResolveInfo resolveInfo;
  public float weight;
  final ActivityChooserModel model;

  public WeightedResolveInfo(ActivityChooserModel model, ResolveInfo resolveInfo) {
    this.model = model;
    this.resolveInfo = resolveInfo;
  }

  @Override
  public final int compareTo(Object o) {
    // Subtracts this weight's bits from the argument's, so higher weights sort first. For
    // non-negative floats the bit patterns order like the values, so 2.0f comes before 1.0f.
    return Float.floatToIntBits(((WeightedResolveInfo) o).weight) - 
      Float.floatToIntBits(this.weight);
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    
    if (obj == null) {
      return false;
    }
    
    if (getClass() != obj.getClass()) {
      return false;
    }
    
    WeightedResolveInfo other = (WeightedResolveInfo) obj;
    
    // Equality uses weight only; resolveInfo and model are ignored, matching hashCode.
    if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
      return false;
    }
    
    return true;
  }

  @Override
  public final int hashCode() {
    // 31 plus the weight's bits, so objects that are equal by weight get equal hashes.
    return 31 + Float.floatToIntBits(this.weight);
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("[");
    builder.append("resolveInfo:").append(this.resolveInfo.toString());
    // BigDecimal prints the float's exact binary value, so 0.1f shows as
    // 0.100000001490116119384765625.
    builder.append("; weight:").append(new BigDecimal(this.weight));
    builder.append("]");

    return builder.toString();
  }
}
