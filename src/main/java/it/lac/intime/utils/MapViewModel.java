/*
 * Holds a shared map in LiveData. addValue creates a HashMap on first use and then puts entries
 * into it in place, so observers are notified when the map is replaced but not when an entry is
 * added.
 */
package it.lac.intime.utils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.HashMap;
import java.util.Map;

public class MapViewModel extends ViewModel {
    private final MutableLiveData<Map> selectedMap = new MutableLiveData<>();

    public void selectMap(Map map) {
        selectedMap.setValue(map);
    }

    public MutableLiveData<Map> getSelectedMap() {
        return selectedMap;
    }

    public void addValue(String key, Object value) {
        if(selectedMap.getValue() == null) {
            selectMap(new HashMap<String, Object>());
        }

        selectedMap.getValue().put(key, value);
    }
}
