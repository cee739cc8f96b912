// Stand-in for LV_RequestAction, the Keystep SDK's client of the vendor's key cloud (its server and
// API are not known here). A small in-memory version: authToken issues a token when all five hotel
// codes are given; the hotel's system issues a guest's keys with issueKey(email, key), and
// loadSDKDoorKeys answers the keys kept for that e-mail; addKeyOpenRecord keeps the record. Every
// call is kept in requests.
// Answers are maps as the SDK gives them: "result" (Integer, 0 = success), "accessToken" (String),
// "count" (Long), "keys" (List of LV_PhoneKey).
package com.galvovel.ndk_sc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LV_RequestAction {
    private static final int RESULT_OK = 0;
    private static final int RESULT_FAILED = 1;

    /**
     * Each call in order, as "name(arguments)".
     */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Records uploaded with a valid token, oldest first.
     */
    public static final List<LV_KeyOpenRecord> openRecords = Collections.synchronizedList(new ArrayList<LV_KeyOpenRecord>());

    private static final Set<String> issuedTokens = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, List<LV_PhoneKey>> keysByEmail = Collections.synchronizedMap(new HashMap<String, List<LV_PhoneKey>>());

    /**
     * The hotel's system issuing a door key to the guest of that e-mail.
     */
    public static void issueKey(String email, LV_PhoneKey key) {
        requests.add("issueKey(" + email + ", " + key + ")");
        synchronized (keysByEmail) {
            if (!keysByEmail.containsKey(email)) {
                keysByEmail.put(email, new ArrayList<LV_PhoneKey>());
            }
            keysByEmail.get(email).add(key);
        }
    }

    public static HashMap<String, Object> authToken(String companyCode, String companyLicenseCode, String hotelCode, String hotelName, String hotelLicenseCode) {
        requests.add("authToken(" + companyCode + ", " + companyLicenseCode + ", " + hotelCode + ", " + hotelName + ", " + hotelLicenseCode + ")");
        HashMap<String, Object> answer = new HashMap<>();
        if (companyCode == null || companyLicenseCode == null || hotelCode == null || hotelName == null || hotelLicenseCode == null) {
            answer.put("result", RESULT_FAILED);
            return answer;
        }
        String token = UUID.randomUUID().toString();
        issuedTokens.add(token);
        answer.put("result", RESULT_OK);
        answer.put("accessToken", token);
        return answer;
    }

    public static HashMap<String, Object> loadSDKDoorKeys(String accessToken, String email) {
        requests.add("loadSDKDoorKeys(" + accessToken + ", " + email + ")");
        HashMap<String, Object> answer = new HashMap<>();
        if (accessToken == null || !issuedTokens.contains(accessToken)) {
            answer.put("result", RESULT_FAILED);
            return answer;
        }
        List<LV_PhoneKey> keys = new ArrayList<>();
        synchronized (keysByEmail) {
            if (keysByEmail.containsKey(email)) {
                keys.addAll(keysByEmail.get(email));
            }
        }
        answer.put("result", RESULT_OK);
        answer.put("count", (long) keys.size());
        answer.put("keys", keys);
        return answer;
    }

    public static HashMap<String, Object> addKeyOpenRecord(String accessToken, LV_KeyOpenRecord record) {
        requests.add("addKeyOpenRecord(" + accessToken + ", " + record + ")");
        HashMap<String, Object> answer = new HashMap<>();
        if (accessToken == null || !issuedTokens.contains(accessToken)) {
            answer.put("result", RESULT_FAILED);
            return answer;
        }
        openRecords.add(record);
        answer.put("result", RESULT_OK);
        return answer;
    }
}
