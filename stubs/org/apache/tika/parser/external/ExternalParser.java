package org.apache.tika.parser.external;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tika.metadata.Metadata;

/**
 * Stand-in for the parsing library's external-tool parser: the tool's output lines become
 * metadata by the parser's patterns.
 */
public class ExternalParser {
    /** A pattern with a name takes its first group as that name's value; one without names by group 1 and values by group 2. */
    public final Map<Pattern, String> metadataPatterns = new LinkedHashMap<>();

    public static void extractMetadata(ExternalParser parser, InputStream stream, Metadata metadata) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                for (Map.Entry<Pattern, String> entry : parser.metadataPatterns.entrySet()) {
                    Matcher matcher = entry.getKey().matcher(line);
                    if (!matcher.find()) continue;
                    if (entry.getValue() != null) metadata.add(entry.getValue(), matcher.group(1));
                    else metadata.add(matcher.group(1), matcher.group(2));
                }
            }
        } catch (IOException e) {
            // The tool's output ended early: what was read stays.
        }
    }
}
