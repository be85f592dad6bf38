package app.cert.handler;

/**
 * 공통 액티비티가 구현하는 화면 훅
 */
public interface ActivityHook {
    void addOverlayLabels();

    String getAppTitle();

    boolean isBatteryOptimizationIgnored();
}
