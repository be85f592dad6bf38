package app.cert.handler;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.ralreMex.MainActivity;

/**
 * 권한 확인 및 요청
 */
public class PermissionChecker {
    private final Activity activity;
    private final ResultCallback callback;

    public PermissionChecker(Activity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    // 아직 허용되지 않은 권한이 있으면 true
    public boolean hasPermissions(String[] permissions) {
        return !missing(permissions).isEmpty();
    }

    // 허용되지 않은 권한을 요청하고, 모두 허용되어 있으면 true
    public boolean requestPermissions(String[] permissions) {
        List<String> missing = missing(permissions);
        if (missing.isEmpty())
            return true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), MainActivity.permissionRequestCode);
        return false;
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean[] granted = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++)
            granted[i] = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
        callback.onListResult(permissions, granted);
    }

    // 매니페스트에 선언된 권한 중 아직 허용되지 않은 것 (선언되지 않은 권한은 요청할 수 없음)
    private List<String> missing(String[] permissions) {
        List<String> list = new ArrayList<>();
        List<String> declared = declaredPermissions();
        for (String permission : permissions)
            if (declared.contains(permission)
                    && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                list.add(permission);
        return list;
    }

    private List<String> declaredPermissions() {
        try {
            String[] requested = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return requested == null ? new ArrayList<>() : Arrays.asList(requested);
        } catch (PackageManager.NameNotFoundException e) {
            return new ArrayList<>();
        }
    }
}
