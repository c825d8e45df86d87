package dorsaren.moji.com.mjsence;

public final class BuildConfig {
}
