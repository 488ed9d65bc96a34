package listeners;

import app.chat.Aviso;

/**
 * Click on a warning row.
 */
public interface AvisoListener {
    void onAvisoClick(Aviso aviso);
}
