/*
 * A pair of strings, a label and a value.
 */
package com.wellaren.entity;

public final class LabelValue {
    public String label;
    public String value;
}
