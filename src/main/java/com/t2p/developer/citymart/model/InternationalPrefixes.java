/*
 * Builds, on every call, a fixed JSON table of phone number rules: a root object whose
 * "International_prefixes" array holds three entries, each with a "CallingCode" string and a
 * "PrefixList" of objects pairing a "Prefix" with a "length". All values, lengths included, are
 * stored as strings, so consumers must parse them. Because a new tree is created per call, a
 * caller may modify the result without affecting other callers. On a JSONException the method
 * returns null instead of a partial table.
 */
package com.t2p.developer.citymart.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternationalPrefixes {
    /**
     * Returns the whole table or null; callers that read "International_prefixes" must handle the
     * null case.
     */
    public static JSONObject getInternationalPrefixes() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject();

            // Outer array; the order in which the three entries are appended at the end is the
            // order consumers see.
            JSONArray global = new JSONArray();
            JSONObject countryCode1 = new JSONObject();
            JSONObject countryCode2 = new JSONObject();
            JSONObject countryCode3 = new JSONObject();
            // First entry; every rule in its list carries length "10".
            countryCode1.put("CallingCode", "+1");

                // Each rule is a separate object with "Prefix" and "length" keys; "length" is
                // lowercase unlike "Prefix" and "CallingCode", and JSON key lookups are case
                // sensitive.
                JSONArray countryCode1List = new JSONArray();
                    JSONObject countryCode1Object1 = new JSONObject();
                        countryCode1Object1.put("Prefix", "684");
                        countryCode1Object1.put("length", "10");
                    JSONObject countryCode1Object2 = new JSONObject();
                        countryCode1Object2.put("Prefix", "264772");
                        countryCode1Object2.put("length", "10");
                    JSONObject countryCode1Object3 = new JSONObject();
                        countryCode1Object3.put("Prefix", "2687");
                        countryCode1Object3.put("length", "10");
                    JSONObject countryCode1Object4 = new JSONObject();
                        countryCode1Object4.put("Prefix", "24235");
                        countryCode1Object4.put("length", "10");
                    JSONObject countryCode1Object5 = new JSONObject();
                        countryCode1Object5.put("Prefix", "24245");
                        countryCode1Object5.put("length", "10");
                    JSONObject countryCode1Object6 = new JSONObject();
                        countryCode1Object6.put("Prefix", "246");
                        countryCode1Object6.put("length", "10");
                    JSONObject countryCode1Object7 = new JSONObject();
                        countryCode1Object7.put("Prefix", "441");
                        countryCode1Object7.put("length", "10");
                    JSONObject countryCode1Object8 = new JSONObject();
                        countryCode1Object8.put("Prefix", "284");
                        countryCode1Object8.put("length", "10");
                    // JSONArray.put appends, so the list keeps exactly this order, objects 1 to 8.
                    countryCode1List.put(countryCode1Object1);
                    countryCode1List.put(countryCode1Object2);
                    countryCode1List.put(countryCode1Object3);
                    countryCode1List.put(countryCode1Object4);
                    countryCode1List.put(countryCode1Object5);
                    countryCode1List.put(countryCode1Object6);
                    countryCode1List.put(countryCode1Object7);
                    countryCode1List.put(countryCode1Object8);
            // The finished list is attached under "PrefixList", the same key used for all three
            // entries.
            countryCode1.put("PrefixList", countryCode1List);

            // Second entry; three single-digit prefixes, all with length "9".
            countryCode2.put("CallingCode", "+66");

                JSONArray countryCode2List = new JSONArray();
                    JSONObject countryCode2Object1 = new JSONObject();
                        countryCode2Object1.put("Prefix", "6");
                        countryCode2Object1.put("length", "9");
                    JSONObject countryCode2Object2 = new JSONObject();
                        countryCode2Object2.put("Prefix", "8");
                        countryCode2Object2.put("length", "9");
                    JSONObject countryCode2Object3 = new JSONObject();
                        countryCode2Object3.put("Prefix", "9");
                        countryCode2Object3.put("length", "9");
                    countryCode2List.put(countryCode2Object1);
                    countryCode2List.put(countryCode2Object2);
                    countryCode2List.put(countryCode2Object3);
            countryCode2.put("PrefixList", countryCode2List);

            // Third entry; its lengths vary between "8", "9" and "10" per prefix, so the length
            // cannot be derived from the calling code alone.
            countryCode3.put("CallingCode", "+95");

            // Some prefixes here overlap: "92" also starts "925" and "926", and "94" also starts
            // "943" and "944". The table picks no winner, so which rule applies to a number
            // beginning 943 depends on how the consumer matches, since "943" carries length "9"
            // while "94" carries "10".
            JSONArray countryCode3List = new JSONArray();
                    JSONObject countryCode3Object1 = new JSONObject();
                        countryCode3Object1.put("Prefix", "92");
                        countryCode3Object1.put("length", "8");
                    JSONObject countryCode3Object2 = new JSONObject();
                        countryCode3Object2.put("Prefix", "925");
                        countryCode3Object2.put("length", "10");
                    JSONObject countryCode3Object3 = new JSONObject();
                        countryCode3Object3.put("Prefix", "926");
                        countryCode3Object3.put("length", "10");
                    JSONObject countryCode3Object4 = new JSONObject();
                        countryCode3Object4.put("Prefix", "943");
                        countryCode3Object4.put("length", "9");
                    JSONObject countryCode3Object5 = new JSONObject();
                        countryCode3Object5.put("Prefix", "94");
                        countryCode3Object5.put("length", "10");
                    JSONObject countryCode3Object6 = new JSONObject();
                        countryCode3Object6.put("Prefix", "944");
                        countryCode3Object6.put("length", "9");
                    JSONObject countryCode3Object7 = new JSONObject();
                        countryCode3Object7.put("Prefix", "95");
                        countryCode3Object7.put("length", "8");
                    JSONObject countryCode3Object8 = new JSONObject();
                        countryCode3Object8.put("Prefix", "96");
                        countryCode3Object8.put("length", "8");
                    JSONObject countryCode3Object9 = new JSONObject();
                        countryCode3Object9.put("Prefix", "973");
                        countryCode3Object9.put("length", "9");
                    JSONObject countryCode3Object10 = new JSONObject();
                        countryCode3Object10.put("Prefix", "991");
                        countryCode3Object10.put("length", "9");
                    JSONObject countryCode3Object11 = new JSONObject();
                        countryCode3Object11.put("Prefix", "93");
                        countryCode3Object11.put("length", "9");
                    JSONObject countryCode3Object12 = new JSONObject();
                        countryCode3Object12.put("Prefix", "996");
                        countryCode3Object12.put("length", "10");
                    JSONObject countryCode3Object13 = new JSONObject();
                        countryCode3Object13.put("Prefix", "997");
                        countryCode3Object13.put("length", "10");
                    JSONObject countryCode3Object14 = new JSONObject();
                        countryCode3Object14.put("Prefix", "977");
                        countryCode3Object14.put("length", "10");
                    JSONObject countryCode3Object15 = new JSONObject();
                        countryCode3Object15.put("Prefix", "978");
                        countryCode3Object15.put("length", "10");
                    JSONObject countryCode3Object16 = new JSONObject();
                        countryCode3Object16.put("Prefix", "979");
                        countryCode3Object16.put("length", "10");
                    // Appended in object-number order, so "943" (4th) comes before "94" (5th) and
                    // "944" (6th) comes after it; a first-match scan over this array stops at
                    // whichever overlapping prefix appears first.
                    countryCode3List.put(countryCode3Object1);
                    countryCode3List.put(countryCode3Object2);
                    countryCode3List.put(countryCode3Object3);
                    countryCode3List.put(countryCode3Object4);
                    countryCode3List.put(countryCode3Object5);
                    countryCode3List.put(countryCode3Object6);
                    countryCode3List.put(countryCode3Object7);
                    countryCode3List.put(countryCode3Object8);
                    countryCode3List.put(countryCode3Object9);
                    countryCode3List.put(countryCode3Object10);
                    countryCode3List.put(countryCode3Object11);
                    countryCode3List.put(countryCode3Object12);
                    countryCode3List.put(countryCode3Object13);
                    countryCode3List.put(countryCode3Object14);
                    countryCode3List.put(countryCode3Object15);
                    countryCode3List.put(countryCode3Object16);
            countryCode3.put("PrefixList", countryCode3List);

            // Fixed order of the three entries in the output array: "+1", "+66", "+95".
            global.put(countryCode1);
            global.put(countryCode2);
            global.put(countryCode3);

            // The array is attached only after all three entries are complete, so the root either
            // holds the full table or, on failure, the method returns null.
            jsonObject.put("International_prefixes", global);
        } catch (JSONException e) {
            // JSONObject.put declares the checked JSONException, which is why the try is needed;
            // the error is only printed and the result becomes null.
            e.printStackTrace();
            jsonObject = null;
        }

        // Either a freshly built table or null; no instance is cached between calls.
        return jsonObject;
    }
}
