package app.chat;

import app.gesture.GeoPoint;
import app.gesture.GestureRecognizer;

import java.util.ArrayList;

/**
 * Esta clase construye un reconocedor de gestos y se encarga de transferir datos de forma sencilla
 */
public class StrokeTracker {
    /**
     * Puntos del gesto
     */
    private ArrayList points = new ArrayList();
    /**
     * Índice del gesto
     */
    public int index;
    /**
     * Reconocedor de gesto
     */
    private GestureRecognizer.Builder recognizer;
    /**
     * Resultado del reconocimiento
     */
    private GestureRecognizer result;
    /**
     * Cantidad de puntos del gesto
     */
    private int count;

    /**
     * Constructor de la clase StrokeTracker
     * @param index Índice del gesto
     */
    public StrokeTracker(int index)
    {
        this.index = index;
        this.recognizer = GestureRecognizer.builder();
        this.result = null;
        this.count = 0;
    }

    /**
     * Añade un nuevo punto al trazo que se está analizando
     * @param px    Coordenada x del nuevo punto del trazo
     * @param py    Coordenada y del nuevo punto del trazo
     */
    public void addPoint(int px, int py)
    {
        // The same coordinates go to the builder and to the local list as separate GeoPoint
        // objects.
        this.recognizer.addPoint(new GeoPoint( px, py ));
        this.points.add(new GeoPoint( px, py ));
        this.count++;
    }

    /**
     * Determina si el reconocedor de trazos está preparado para ser usado
     * @return  true si el reconocedor de trazos está preparado, false en otro caso
     */
    public boolean isReady()
    {
        // Once three or more points exist, every call rebuilds the recognizer from the builder.
        // Points added later only count after the next call that returns true.
        if (this.count >= 3) {
            this.result = this.recognizer.build();
            return true;
        }
        return false;
    }

    /**
     * Determina si un gesto es aceptado por el reconocedor de trazos
     * @param geoPoint  Coordenadas del punto que se quiere comprobar
     * @return  Devuelve true si geoPoint es aceptado como trazo, false en otro caso
     */
    public boolean accepts(GeoPoint geoPoint)
    {
        // Returns false until isReady has returned true at least once.
        if (this.result != null)
        {
            return this.result.accepts(geoPoint);
        }
        else {
            return false;
        }
    }
}
