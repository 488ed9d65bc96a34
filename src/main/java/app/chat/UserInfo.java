package app.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esta clase procesa la información de un usuario proporcionada como JSON y proporciona acceso
 * a los datos mediante funciones getters.
 */
public final class UserInfo
{
    /**
     * Nombre del usuario
     */
    private String name = "";

    /**
     * Rol del usuario
     */
    private String role = "";

    /**
     * Estado del usuario
     */
    private String status = "";

    /**
     * Constructor del objeto UserInfo que recibe los datos en formato JSON
     * @param jsonUser  Datos del usuario de chat en formato JSON
     * @param nombreCaller  Nombre del usuario que llama al chat
     */
    public UserInfo(JSONObject jsonUser, String nombreCaller) throws JSONException
    {
        // Name and role come from the nested "user" object, but status is read from the outer
        // object; any missing key throws JSONException.
        JSONObject jsonDataUser = jsonUser.getJSONObject("user");
        // Se obtiene el nombre del usuario
        if (jsonDataUser.getString("name").equals(nombreCaller))
        {
            // The caller's own entry gets the display name "Tú" instead of its real name, so
            // getName cannot be compared with nombreCaller afterwards. A null nombreCaller never
            // matches, and the real name is kept.
            this.name = "Tú";
        }
        else
        {
            this.name = jsonDataUser.getString("name");
        }

        // Se obtiene el rol del usuario
        this.role = jsonDataUser.getString("role");

        // Se obtiene el estado del usuario
        this.status = jsonUser.getString("status");
    }

    /**
     * Obtiene el estado del usuario
     * @return  Estado del usuario
     */
    public String getStatus() {
        return status;
    }

    /**
     * Obtiene el nombre del usuario
     * @return  Nombre del usuario
     */
    public String getName() {
        return name;
    }

    /**
     * Obtiene el rol del usuario
     * @return  Rol del usuario
     */
    public String getRole() {
        return role;
    }
}
