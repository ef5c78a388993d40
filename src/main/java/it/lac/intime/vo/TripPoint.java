package it.lac.intime.vo;

/**
 * Punto di un sotto-viaggio (RouteRow.subTripsCoords); il client non ne legge i campi.
 */
public class TripPoint {
}
