/*
 * Checks and requests Android runtime permissions through one shared instance. The has* methods
 * answer single queries with checkSelfPermission. The request* methods gather missing permissions
 * through collectMissingPermission and pair each missing group with a user-facing reason string.
 * They call requestPermissions only when both lists are non-empty. requestPhonePermissions can go
 * through showRationaleDialog first, whose buttons either make the same request or finish the
 * Activity. The only persisted state is the GPS-settings flag in EncryptedPrefs, which
 * shouldShowGpsSettingsLink both writes and reads.
 */
package app.alerts.db;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lordalin.my112.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.PermissionsDialog;

/**
 * Centraliza la comprobación y solicitud de permisos en runtime.
 */
public final class PermissionManager {

    public static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionManager() {}

    // ---------------------------
    // Comprobaciones específicas por permiso
    // ---------------------------

    public boolean hasOutgoingCallsPermission(@NotNull Context context) {
        return context.checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasSmsPermission(@NotNull Context context) {
        return context.checkSelfPermission(Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasLocationPermission(@NotNull Context context) {
        // Either location grant is enough, so with only approximate (coarse) location granted this
        // still returns true.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasBackgroundLocationPermission(@NotNull Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    // ---------------------------
    // Permisos de arranque
    // ---------------------------

    private static final String[] basicPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Used from Android 13 (TIRAMISU) on, where notifications need a runtime grant; earlier
     * versions use basicPermissions, which has no POST_NOTIFICATIONS entry.
     */
    private static final String[] extendedPermissions = new String[]{
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Devuelve true si todos los permisos requeridos (por versión de Android) están concedidos.
     * ACCESS_FINE_LOCATION no se tiene en cuenta.
     */
    public boolean hasRequiredPermissions(@NotNull Context context) {
        // Picks the array by platform level, and both loops ignore a denied ACCESS_FINE_LOCATION.
        // Example: on Android 13 with notifications, phone state and coarse location granted but
        // fine denied, no iteration returns false and the result is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (String p : extendedPermissions) {
                if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED
                        && !p.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    return false;
                }
            }
            return true;
        } else {
            for (String p : basicPermissions) {
                if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED
                        && !p.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    return false;
                }
            }
            return true;
        }
    }

    // ---------------------------
    // GPS / Background Location
    // ---------------------------

    /**
     * Devuelve true si se debe mostrar el enlace de ajustes de GPS
     * (solo Android Q+; la marca se guarda cuando el sistema pide mostrar
     * la justificación del permiso de ubicación en segundo plano).
     */
    public boolean shouldShowGpsSettingsLink(@NotNull Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // When the system says a rationale should be shown, the flag is stored and false is
            // returned. The link appears only on a later call where the rationale is no longer
            // reported but the stored flag is true. Nothing here clears the flag once it is set.
            if (context.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                EncryptedPrefs.INSTANCE.putBoolean2(context, "mostrarEnlaceAjustesGPS", true);
                return false;
            }
            return EncryptedPrefs.INSTANCE.getBoolean2(context, "mostrarEnlaceAjustesGPS", false);
        }
        // Below Android 10 (Q) the link is never offered.
        return false;
    }

    /**
     * Recolecta permisos que les falta: solicita FINE y COARSE location a la vez.
     */
    public void requestLocationPermissions(@NotNull Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> motivoPermisos = new ArrayList<>();
            ArrayList<String> permisos = new ArrayList<>();
            // The order and short-circuit matter. If fine is granted, coarse is never checked. If
            // fine is missing but coarse is granted, fine lands in permisos but no reason is
            // added, so the guard below skips the request. Only when both are missing are both
            // requested together.
            if (!collectMissingPermission(context, permisos, Manifest.permission.ACCESS_FINE_LOCATION)
                    && !collectMissingPermission(context, permisos, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                motivoPermisos.add(context.getString(R.string.permiso_obtener_datos_gps));
            }
            if (permisos.size() > 0 && motivoPermisos.size() > 0) {
                // Request code 10 is also used by requestBackgroundLocation, so the result
                // callback cannot tell these two requests apart by code.
                context.requestPermissions(permisos.toArray(new String[0]), 10);
            }
        }
    }

    /**
     * Solicita SEND_SMS si falta.
     */
    public void requestSmsPermissions(@NotNull Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permisos = new ArrayList<>();
            // collectMissingPermission returns false exactly when SEND_SMS is missing, so the
            // request goes out only then, with code 11.
            if (!collectMissingPermission(context, permisos, Manifest.permission.SEND_SMS)) {
                context.requestPermissions(permisos.toArray(new String[0]), 11);
            }
        }
    }

    public void requestBackgroundLocation(@NotNull Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> motivoPermisos = new ArrayList<>();
            ArrayList<String> permisos = new ArrayList<>();
            if (!collectMissingPermission(context, permisos, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                // The GPS reason text is only there so the non-empty check below passes; no dialog
                // is shown on this path.
                motivoPermisos.add(context.getString(R.string.permiso_obtener_datos_gps));
            }
            if (permisos.size() > 0 && motivoPermisos.size() > 0) {
                context.requestPermissions(permisos.toArray(new String[0]), 10);
            }
        }
    }

    // ---------------------------
    // Permisos de arranque
    // ---------------------------

    /**
     * Solicita los permisos básicos de la aplicación (READ_PHONE_STATE,
     * ACCESS_*_LOCATION, POST_NOTIFICATIONS).
     *
     * @param showDialog si true, muestra un diálogo con motivos antes de pedirlos.
     */
    public void requestPhonePermissions(@NotNull Activity context, boolean showDialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> motivoPermisos = new ArrayList<>();
            ArrayList<String> permisos = new ArrayList<>();
            if (!collectMissingPermission(context, permisos, Manifest.permission.READ_PHONE_STATE)) {
                motivoPermisos.add(context.getString(R.string.permiso_estado_telefono));
            }
            // A missing fine permission with coarse granted adds no reason, but fine stays in
            // permisos and is still requested if any other reason exists, for example a missing
            // READ_PHONE_STATE.
            if (!collectMissingPermission(context, permisos, Manifest.permission.ACCESS_FINE_LOCATION)
                    && !collectMissingPermission(context, permisos, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                motivoPermisos.add(context.getString(R.string.permiso_obtener_datos_gps));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (!collectMissingPermission(context, permisos, Manifest.permission.POST_NOTIFICATIONS)) {
                    motivoPermisos.add(context.getString(R.string.permiso_recibir_notificaciones));
                }
            }
            // Nothing happens when everything is granted. Code 124 is also used by
            // requestPermissionsOnClick, so the dialog path and the direct path report the same
            // code.
            if (permisos.size() > 0 && motivoPermisos.size() > 0) {
                if (showDialog) {
                    showRationaleDialog(context, permisos, motivoPermisos);
                } else {
                    context.requestPermissions(permisos.toArray(new String[0]), 124);
                }
            }
        }
    }

    // ---------------------------
    // Helpers privados
    // ---------------------------

    private boolean collectMissingPermission(@NotNull Activity context, @NotNull List permissions, @NotNull String permission) {
        // Returns true when the permission is granted. Otherwise it appends the name to the
        // caller's list and returns false, so callers negate it to mean "was missing".
        if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
            return false;
        }
        return true;
    }

    private void showRationaleDialog(@NotNull Activity context, @NotNull List permissions, @NotNull List motivoPermisos) {
        // The message is the intro string, then one indented dash line per reason, then the
        // closing string. Example: two reasons give intro + "  - <phone>\n" + "  - <gps>\n" +
        // closing.
        String mensaje = context.getString(R.string.mensaje_permisos);
        int size = motivoPermisos.size();
        for (int i = 0; i < size; ++i) {
            mensaje = mensaje + "  - " + motivoPermisos.get(i) + "\n";
        }
        mensaje = mensaje + context.getString(R.string.mensaje_permisos_2);

        // The listener captures the caller's list, so accepting requests exactly the permissions
        // the dialog was built from.
        DialogInterface.OnClickListener positiveListener = (dialog, which) -> requestPermissionsOnClick(context, permissions, dialog, which);
        // Declining closes the whole Activity instead of continuing without the permissions.
        DialogInterface.OnClickListener negativeListener = (dialog, which) -> finishOnCancel(context, dialog, which);
        String accept = context.getString(R.string.mensaje_permisos_3);

        new PermissionsDialog(context, mensaje, accept, positiveListener, negativeListener).show();
    }

    private static void requestPermissionsOnClick(@NotNull Activity context,
                                                   @NotNull List permissionsList,
                                                   @NotNull DialogInterface dialog,
                                                   int which) {
        context.requestPermissions((String[]) permissionsList.toArray(new String[0]), 124);
    }

    private static void finishOnCancel(@NotNull Activity context, @NotNull DialogInterface dialog, int which) {
        context.finish();
    }
}
