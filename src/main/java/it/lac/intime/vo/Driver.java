package it.lac.intime.vo;

/**
 * Autista di una pianificazione, come lo invia il server.
 */
public class Driver {
    private Long id;
    private String fullName;

    public Long getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }
}
