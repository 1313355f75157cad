/*
 * Does a case-insensitive substring test of one class name against each comma-separated filter
 * entry, stopping at the first hit.
 */
package ads.dialog;

import java.util.Locale;

/**
 * Matches an ad's mediation adapter class name against a comma-separated filter of names.
 */
public class MediationMatcher {
    /**
     * True when an entry of the filter is contained in the adapter class name, ignoring case. An
     * empty or blank filter, and empty entries, match nothing.
     */
    public static boolean matches(String adapterClassName, String filter) {
        if (adapterClassName == null || filter == null)
            return false;
        // Locale.ROOT keeps lowercasing the same on every device, whatever its language setting.
        String name = adapterClassName.toLowerCase(Locale.ROOT);
        for (String entry : filter.split(",")) {
            entry = entry.trim().toLowerCase(Locale.ROOT);
            // For the filter " a, ,B" the entries become "a", "" and "b"; the empty one is
            // skipped, and the others are tested as substrings.
            if (entry.length() > 0 && name.contains(entry))
                return true;
        }
        return false;
    }
}
