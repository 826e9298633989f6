package com.miritor.slidingup;

/**
 * Values of the "catType" int extra of BWactivitiesNewMapList_Activity.
 */
public final class CategoryType {

    public static final int MYNEEDS = 0;
    public static final int MYTRAVELS = 1;
    public static final int VETS_AND_RESCUES = 2;
    public static final int AEREAS = 3;

    private CategoryType() {
    }
}
