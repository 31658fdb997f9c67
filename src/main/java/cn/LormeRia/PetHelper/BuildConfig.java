package cn.LormeRia.PetHelper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
