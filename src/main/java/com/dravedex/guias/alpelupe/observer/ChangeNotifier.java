package com.dravedex.guias.alpelupe.observer;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * Clase que actúa como manejador de observadores en los procesos en los que lo insertamos
 */
public final class ChangeNotifier {

    public static final ChangeNotifier INSTANCE = new ChangeNotifier();

    /**
     * A static list shared by every caller, with no synchronization. Adding or removing a listener
     * while notifyListeners runs throws ConcurrentModificationException.
     */
    private static final ArrayList<Listener> listeners = new ArrayList<>();

    private ChangeNotifier() {}

    /**
     * Notifica el cambio a todos los observadores registrados
     */
    public static final void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onChanged();
        }
    }

    public final void addListener(Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Duplicates are allowed. A listener added twice is notified twice, and each remove takes
        // out one occurrence.
        listeners.add(listener);
    }

    public final void removeListener(Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        listeners.remove(listener);
    }

    /**
     * Interfaz que sirve para recibir los cambios notificados
     */
    public interface Listener {
        void onChanged();
    }
}
