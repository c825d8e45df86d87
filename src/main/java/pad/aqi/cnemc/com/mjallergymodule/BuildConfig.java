package pad.aqi.cnemc.com.mjallergymodule;

public final class BuildConfig {
}
