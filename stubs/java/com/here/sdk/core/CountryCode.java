// Stand-in for the HERE SDK's CountryCode, a map renderer and routing service that can't be had here:
// the countries a route can avoid, by ISO 3166 alpha-3 code (European countries only).
package com.here.sdk.core;

public enum CountryCode {
    ALB, AND, AUT, BEL, BGR, BIH, BLR, CHE, CYP, CZE, DEU, DNK, ESP, EST, FIN, FRA, GBR, GRC, HRV,
    HUN, IRL, ISL, ITA, LIE, LTU, LUX, LVA, MCO, MDA, MKD, MLT, MNE, NLD, NOR, POL, PRT, ROU, RUS,
    SMR, SRB, SVK, SVN, SWE, TUR, UKR, VAT
}
