package it.lac.intime.enums;

/**
 * Stato di consegna di una sosta, come lo scambia il server (nome della costante).
 */
public enum DeliveryStatus {
    SCHEDULED, DELIVERED, PARTIALLY_DELIVERED, DELIVERED_RESERVE, ERROR;

    /**
     * Etichetta mostrata all'utente.
     */
    public String toAndroidString() {
        switch (this) {
            case SCHEDULED:
                return "Pianificato";
            case DELIVERED:
                return "Consegnato";
            case PARTIALLY_DELIVERED:
                return "Consegnato parzialmente";
            case DELIVERED_RESERVE:
                return "Consegnato con riserva";
            case ERROR:
                return "Errore";
        }
        return "";
    }

    /**
     * Gli elenchi (ArrayAdapter) mostrano l'etichetta; Gson scrive comunque il nome della costante.
     */
    @Override
    public String toString() {
        return toAndroidString();
    }
}
