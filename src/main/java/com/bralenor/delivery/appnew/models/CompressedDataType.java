/*
 * Scratch record with three fixed-size index arrays of COMPRESSED_DATA_INDICES_SIZE (500) slots
 * each, a separate counter per axis that starts at zero, and one shared double value.
 */
package com.bralenor.delivery.appnew.models;

import com.bralenor.delivery.appnew.utils.Constants;

public class CompressedDataType {
    public int[] xIndices = new int[Constants.COMPRESSED_DATA_INDICES_SIZE];
    public int[] yIndices = new int[Constants.COMPRESSED_DATA_INDICES_SIZE];
    public int[] zIndices = new int[Constants.COMPRESSED_DATA_INDICES_SIZE];
    public int xCounter, yCounter, zCounter;
    public double value;

    public CompressedDataType() {
        xCounter = yCounter = zCounter = 0;
    }
}
