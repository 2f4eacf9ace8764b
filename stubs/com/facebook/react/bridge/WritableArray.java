// Stand-in for React Native's WritableArray: an array handed to JS, readable back with toArrayList.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface WritableArray {
    void pushBoolean(boolean value);

    void pushInt(int value);

    void pushDouble(double value);

    void pushString(String value);

    void pushMap(WritableMap value);

    void pushArray(WritableArray value);

    ArrayList<Object> toArrayList();
}
