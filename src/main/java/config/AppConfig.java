package config;

/** 构建配置：与 AndroidManifest.xml 的 versionCode 保持一致。 */
public final class AppConfig {
    public static final int versionCode = 1;

    private AppConfig() {
    }
}
