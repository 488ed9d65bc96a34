package app.chat;

import android.database.Cursor;

import app.alerts.db.CenterRepository;

/**
 * Esta clase procesa una fila de la base de datos que contiene las salas de chat y proporciona acceso
 * a sus atributos mediante funciones getter y una función setter.
 */
public final class RecordRow
{
    /**
     * Identificador de la fila
     */
    private int rowId = CenterRepository.CenterType.Default.getCode();
    /**
     * Nombre de la sala
     */
    private String label = "";

    /**
     * Indica si la sala está activa o inactiva
     */
    private boolean enabled;

    /**
     * Constructor del objeto RecordRow
     * @param cursor    Cursor para obtener la siguiente fila de la base de datos
     */
    public RecordRow(Cursor cursor)
    {
        // Se obtiene el código identificador de la sala
        this.rowId = cursor.getInt(0);
        // Se obtiene el nombre de la sala
        this.label = cursor.getString(1);
        // Se establece si la sala está activa o inactiva
        this.enabled = (cursor.getInt(2) == 1);
    }

    /**
     * Obtiene el nombre de la sala
     * @return    Nombre de la sala
     */
    public String getLabel() {
        // Read from column 1.
        return label;
    }

    /**
     * Obtiene el identificador de la sala de la base de datos
     * @return    Identificador de la sala de la base de datos
     */
    public int getRowId() {
        // Read from column 0 by the constructor, so the CenterType.Default initial value is always
        // overwritten.
        return rowId;
    }

    /**
     * Obtiene el estado de la sala
     * @return    Estado de la sala
     */
    public boolean isEnabled() {
        // True only when column 2 held exactly 1; any other integer counts as inactive.
        return enabled;
    }

    /**
     * Modifica el estado de la sala
     * @param enabled   Nuevo estado de la sala
     */
    public void setEnabled(boolean enabled) {
        // Changes this object only; nothing here writes back to the database.
        this.enabled = enabled;
    }
}
