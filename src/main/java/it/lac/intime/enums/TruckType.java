/*
 * Lists vehicle types and maps each one to a localized label taken from string resources. It also
 * collapses all types into two basic groups, light and heavy. Both methods switch on the constant.
 */
package it.lac.intime.enums;

import android.content.Context;

import it.lac.intime.R;

public enum TruckType {
    FURGONE, MOTRICE, RIMORCHIO, SEMIRIMORCHIO, AUTOMOBILE, BILICO, MOTRICE_OLTRE_75Q,
    MOTRICE_FINO_75Q, MINI_VAN, MEZZI_VARI, BUS;

    /**
     * Every constant has its own case, so the returned text comes from R.string for the app's
     * current locale.
     */
    public String toAndroidString(Context context) {
        switch (this) {
            case FURGONE:
                return context.getString(R.string.truck_type_furgone);
            case MOTRICE:
                return context.getString(R.string.truck_type_motrice);
            case RIMORCHIO:
                return context.getString(R.string.truck_type_rimorchio);
            case SEMIRIMORCHIO:
                return context.getString(R.string.truck_type_semi_rimorchio);
            case AUTOMOBILE:
                return context.getString(R.string.truck_type_automobile);
            case BILICO:
                return context.getString(R.string.truck_type_bilico);
            case MINI_VAN:
                return context.getString(R.string.truck_type_mini_van);
            case MEZZI_VARI:
                return context.getString(R.string.truck_type_mezzi_vari);
            case BUS:
                return context.getString(R.string.truck_type_bus);
            case MOTRICE_OLTRE_75Q:
                return context.getString(R.string.truck_type_motrice_oltre_75q);
            case MOTRICE_FINO_75Q:
                return context.getString(R.string.truck_type_motrice_fino_75q);
        }
        // Reached only by a constant that has no case above.
        return "";
    }

    /**
     * Collapses every type into two groups. Light vehicles map to AUTOMOBILE and heavy ones to
     * RIMORCHIO, so BUS and SEMIRIMORCHIO map to RIMORCHIO and MINI_VAN to AUTOMOBILE. Null maps
     * to AUTOMOBILE.
     */
    public static TruckType getBasicTruckType(TruckType type) {
        if (type == null) {
            return AUTOMOBILE;
        }
        
        switch (type) {
            case FURGONE:case AUTOMOBILE:case MINI_VAN:case MEZZI_VARI:
                return AUTOMOBILE;
            case MOTRICE:case RIMORCHIO:case SEMIRIMORCHIO:case BILICO:case BUS:case MOTRICE_FINO_75Q:case MOTRICE_OLTRE_75Q:
                return RIMORCHIO;
        }

        // Every current constant is listed in one of the two groups above, so only a constant
        // added without a group ends here.
        return AUTOMOBILE;
    }
}
