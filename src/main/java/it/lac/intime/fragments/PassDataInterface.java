/*
 * Callback contract for receiving a nested podMap and a last-step Integer.
 */
package it.lac.intime.fragments;

import java.util.List;
import java.util.Map;

public interface PassDataInterface {
    void setPodMap(Map<String, Map<String, List<Map<String, String>>>> podMap);
    void setLastStepEnabled(Integer lastStepEnabled);
}
