package com.velleto.decompression;

import java.util.Set;

public class CompressionState {

    public static Set<String> pendingPackages;
    public static int sessionCount;

}
