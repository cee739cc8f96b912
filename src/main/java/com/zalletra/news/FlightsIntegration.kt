/*
 * Keeps the airport list that is checked before FlightActivity opens, and builds the intent that
 * opens it. A built-in table of IATA codes and names is parsed lazily into a map. That map is both
 * the default list and the source of preferred names. setAirportCodes turns AirportDTO entries
 * into AirportObject values, using the built-in name when the code is known, and stores the result
 * in configuredAirports. intent reads that same shared, publicly writable list, so whatever was
 * stored last decides whether a launch intent or a toast results.
 */
package com.zalletra.news

import android.content.Context
import android.content.Intent
import com.renleren.common.utils.CodeUtils
import com.zalletra.api.AirportDTO
import com.zalletra.news.Objects.AirportObject

/**
 * As a singleton, this object holds configuredAirports as one process-wide value seen by every
 * caller.
 */
object FlightsIntegration {

    // Built-in airports as "IATA:Name" lines, keyed by IATA code in declaration order.
    private val airportMap: Map<String, AirportObject> by lazy {
        ("AGP:Malaga\n" +
                    "ALC:Alicante\n" +
                    "AMS:Amsterdam Schiphol\n" +
                    "ANU:VC Bird\n" +
                    "ATL:Hartsfield-Jackson Atlanta\n" +
                    "AUH:Abu Dhabi\n" +
                    "BCN:Barcelona\n" +
                    "BEG:Belgrade Nikola Tesla\n" +
                    "BGI:Grantley Adams\n" +
                    "BJX:Del Bajio\n" +
                    "BKK:Bangkok\n" +
                    "BOD:Bordeaux\n" +
                    "BOG:Eldorado\n" +
                    "BRU:Brussels National\n" +
                    "BSB:Presidente Juscelino Kubitschek\n" +
                    "BUD:Budapest Ferihegy\n" +
                    "BUR:Bob Hope\n" +
                    "CBB:Jorge Wilsterman\n" +
                    "CDG:Paris - Roissy Charles de Gaulle\n" +
                    "CGH:Congonhas\n" +
                    "CGN:Koln - Bonn\n" +
                    "CLT:Charlotte/Douglas\n" +
                    "CNF:Tancredo Neves\n" +
                    "CPT:Cape Town\n" +
                    "CUN:Cancun\n" +
                    "CWB:Afonso Pena\n" +
                    "DFW:Dallas-Fort Worth\n" +
                    "DSS:Blaise Diagne\n" +
                    "DUB:Dublin\n" +
                    "DUR:Durban\n" +
                    "DWC:Al Maktoum\n" +
                    "DXB:Dubai\n" +
                    "EWR:Newark Liberty\n" +
                    "FAO:Faro\n" +
                    "FCO:Fiumicino\n" +
                    "FNC:Madeira\n" +
                    "FRA:Frankfurt am Main\n" +
                    "GIG:Galeao - Antonio Carlos Jobim\n" +
                    "GND:Point Salines\n" +
                    "GRU:Guarulhos\n" +
                    "GVA:Geneva - Cointrin\n" +
                    "HAM:Hamburg-Fuhlsbuttel\n" +
                    "HAV:Jose Marti\n" +
                    "IAH:George Bush\n" +
                    "IGU:Foz do Iguacu\n" +
                    "JFK:John F. Kennedy\n" +
                    "JNB:Johannesburg\n" +
                    "LAD:Luanda\n" +
                    "LAX:Los Angeles\n" +
                    "LGW:London Gatwick\n" +
                    "LHR:London Heathrow\n" +
                    "LIM:Jorge Chavez\n" +
                    "LIS:Lisbon\n" +
                    "LPB:El Alto\n" +
                    "LTN:London Luton\n" +
                    "LYS:Lyon Saint Exupery\n" +
                    "MAD:Madrid Barajas\n" +
                    "MCT:Seeb\n" +
                    "MED:Prince Mohammad Bin Abdulaziz\n" +
                    "MEX:Mexico City\n" +
                    "MIA:Miami\n" +
                    "MLH:EuroAirport Basel-Mulhouse\n" +
                    "MPM:Maputo\n" +
                    "MRS:Marseille - Provence\n" +
                    "MUC:Munchen\n" +
                    "MXL:General Rodolfo S\n" +
                    "MXP:Malpensa\n" +
                    "NDJ:N'Djamena\n" +
                    "NVT:Ministro Victor Konder\n" +
                    "OPO:Francisco Sa Carneiro\n" +
                    "ORK:Cork\n" +
                    "ORY:Paris - Orly\n" +
                    "OTP:Bucharest\n" +
                    "PDL:Joao Paulo II\n" +
                    "PNH:Pochentong\n" +
                    "POA:Porto Alegre\n" +
                    "PRG:Prague Ruzyne\n" +
                    "PTY:Tocumen\n" +
                    "PUJ:Punta Cana\n" +
                    "PXO:Porto Santo\n" +
                    "QRO:Ing. Fernando Espinoza Gutierrez\n" +
                    "RAI:Nelson Mandela International\n" +
                    "REC:Guararapes\n" +
                    "REP:Siem Reap\n" +
                    "REU:Reus\n" +
                    "SAN:San Diego\n" +
                    "SCL:Arturo Merino Benitez\n" +
                    "SDQ:Las Americas-JFPG\n" +
                    "SDU:Santos Dumont Regional\n" +
                    "SEZ:Seychelles\n" +
                    "SHJ:Sharjah\n" +
                    "SID:Amilcar Cabral\n" +
                    "SIN:Singapore Changi\n" +
                    "SJD:Los Cabos\n" +
                    "SJU:Luis Munoz Marin\n" +
                    "SNN:Shannon\n" +
                    "SSA:Deputado Luis Eduardo Magalh\u00e3es\n" +
                    "SXF:Berlin Schonefeld\n" +
                    "SXM:Princess Juliana\n" +
                    "SYD:Sydney\n" +
                    "TET:Chingozi\n" +
                    "TIJ:General Abelardo L. Rodriguez\n" +
                    "TMS:Sao Tome\n" +
                    "TXL:Berlin Tegel\n" +
                    "VAR:Varna\n" +
                    "VCE:Marco Polo Venice\n" +
                    "VCP:Viracopos\n" +
                    "VIE:Wien - Schwechat\n" +
                    "VVI:Viru Viru\n" +
                    "WDH:Hosea Kutako\n" +
                    "YTZ:Toronto - City Centre\n" +
                    "YYZ:Toronto - Pearson\n" +
                    "ZRH:Zurich")
                .split("\n")
                .asSequence()
                .map { it.split(":", limit = 2) }
                .associate { it[0] to AirportObject(it[1], it[0]) }
    }

    /**
     * Each read builds a fresh list from the map values; associate yields a LinkedHashMap, so the
     * order matches the table, with AGP first and ZRH last.
     */
    private val staticAirports: List<AirportObject>
        get() = airportMap.values.toList()

    /**
     * Starting from the built-in list forces the lazy map to be parsed when this object is first
     * initialized; it keeps that value until setAirportCodes or another caller assigns it.
     */
    var configuredAirports: List<AirportObject> = staticAirports


    /**
     * Sets the configured airports from the given list, falling back to the static airports when it is null or empty.
     * Entries without IATA code or name are skipped.
     */
    fun setAirportCodes(newAirportList: List<AirportDTO>?) {
        // A null or empty input makes takeIf yield null, which falls through to the elvis below
        // and restores the built-in list.
        val newAirportsOrStatic = newAirportList?.takeIf { it.isNotEmpty() }?.map { airport ->
            val iata: String? = airport.iata
            // The name is read only once a code exists, so an entry lacking either field maps to
            // null.
            val name: String? = if (iata == null) null else airport.name
            // Entries mapped to null are dropped by filterNotNull. A non-empty input whose entries
            // all lack a code or name therefore leaves an empty list rather than the built-in one,
            // and intent then shows the toast.
            if (iata == null || name == null) {
                null
            } else {
                // For example, iata "LIS" with name "Lisboa" becomes "Lisbon" from the table,
                // while iata "XYZ" with name "Foo" keeps "Foo" because the lookup returns null.
                AirportObject(getBetterAirportName(iata) ?: name, iata)
            }
        }?.filterNotNull()
        // The whole list is replaced; nothing from an earlier call or from the built-in list is
        // merged in.
        configuredAirports = newAirportsOrStatic ?: staticAirports
    }

    /**
     * The lookup is an exact, case-sensitive key match, so "lis" finds nothing and the caller
     * keeps the DTO name.
     */
    private fun getBetterAirportName(code: String): String? = airportMap[code]?.name


    /**
     * Returns null when there is nothing to show, so callers must check before starting the
     * activity.
     */
    fun intent(context: Context): Intent? = when {
        // Only an empty list reaches this branch. It arises from a non-empty input with no usable
        // entries or from a direct assignment, since null or empty input restores the built-in
        // list.
        configuredAirports.isEmpty() -> {
            CodeUtils.toast("No airports configured.")
            null
        }
        else                         -> Intent(context, FlightActivity::class.java)
    }
}
