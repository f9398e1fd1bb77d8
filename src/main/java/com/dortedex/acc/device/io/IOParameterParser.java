/*
 * Turns a firmware parameter map into a list of I/O port options. It reads the input and output
 * counts and adds them together. Then, for each port index from zero up to that sum, it builds
 * index-specific keys to read usage, direction and output pulse time. IO_PORT_PARAMETERS lists the
 * parameter names these lookups depend on, with '*' standing where the port index goes.
 */
package com.dortedex.acc.device.io;

import com.dortedex.lib.log.AxisLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for parameters needed to figure out Io Ports facilities.
 */
public class IOParameterParser {
    /**
     * The anonymous HashSet subclass fills itself in an instance initializer. The PARAM_ constants
     * it reads are declared further down, but they are compile-time constant strings, so they are
     * already set when this static field initializes.
     */
    public static final Set<String> IO_PORT_PARAMETERS = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add(PARAM_IO_PORT_USAGE);
            add(PARAM_IO_PORT_DIRECTION);
            add(PARAM_INPUT_NBR_OF_INPUTS);
            add(PARAM_INPUT_NBR_OF_OUTPUTS);
            add(PARAM_IOPORT_OUTPUT_PULSETIME);
        }
    });
    /**
     * Returned as the pulse time when the value is missing, malformed or has an unhandled unit.
     */
    public static final int DURATION_UNSET = 0;

    /**
     * Given a set of firmware params, parse the I/O ports
     *
     * @param parameters a key value map.
     * @return the {@code List<IOPortOptions>}
     * @throws ParseException if the number of inputs or outputs can't be parsed
     */
    public static List<IOPortOptions> parseIOPorts(Map<String, String> parameters) throws ParseException {
        // A missing count key counts as zero. For example, 2 inputs and 1 output give ports 0, 1
        // and 2. A sum of zero or less gives an empty list.
        int nbrOfInputs = parseInputCount(parameters);
        int nbrOfOutputs = parseOutputCount(parameters);
        int nbrOfPorts = nbrOfInputs + nbrOfOutputs;

        return parsePortIndex(parameters, nbrOfPorts);
    }

    private static int parseInputCount(Map<String, String> parameters) throws ParseException {
        // A key present with a null value passes this check. Integer.parseInt(null) then throws
        // NumberFormatException, which surfaces as a ParseException.
        if (!parameters.containsKey(PARAM_INPUT_NBR_OF_INPUTS)) {
            return 0;
        }

        String inputs = parameters.get(PARAM_INPUT_NBR_OF_INPUTS);
        try {
            return Integer.parseInt(inputs);
        } catch (NumberFormatException e) {
            // The error offset is always 0 because the whole string is rejected, not a position
            // within it.
            throw new ParseException("Unable to parse number of inputs from " + inputs, 0);
        }
    }

    private static int parseOutputCount(Map<String, String> parameters) throws ParseException {
        if (!parameters.containsKey(PARAM_INPUT_NBR_OF_OUTPUTS)) {
            return 0;
        }

        String outputs = parameters.get(PARAM_INPUT_NBR_OF_OUTPUTS);
        try {
            return Integer.parseInt(outputs);
        } catch (NumberFormatException e) {
            throw new ParseException("Unable to parse number of outputs from " + outputs, 0);
        }
    }

    private static List<IOPortOptions> parsePortIndex(Map<String, String> parameters, int nbrOfPorts) {
        List<IOPortOptions> portOptions = new ArrayList<>();
        // Inputs and outputs share one index sequence, so the keys read are IOPort.I0.Usage,
        // IOPort.I1.Usage and so on.
        for (int portIndex = 0; portIndex < nbrOfPorts; portIndex++) {
            String usage = parameters.get(String.format(Locale.US, PARAM_IO_PORT_USAGE_FORMAT, portIndex));
            // A missing direction gives null. fromString then maps null to UNKNOWN, while a
            // missing usage stays null in the options.
            String direction = parameters.get(String.format(Locale.US, PARAM_IO_PORT_DIRECTION_FORMAT,
                    portIndex));
            int pulseTime = parseOutputPulseTime(parameters, portIndex);
            IOPortOptions options = new IOPortOptions(portIndex, usage, IOPortOptions.IODirection.fromString
                    (direction), pulseTime);
            portOptions.add(options);
        }
        // Callers get a read-only view of the list.
        return Collections.unmodifiableList(portOptions);
    }

    /**
     * Given a parameter map to index, format a relevant param key and use that to fetch the value. Convert the
     * received value, given in hundredths of a second or in seconds, into milliseconds and return it
     *
     * @param parameters the param map to index
     * @param portIndex  the current port index
     * @return the actual output pulse time in milliseconds
     */
    private static int parseOutputPulseTime(Map<String, String> parameters, int portIndex) {
        String paramKey = String.format(Locale.US, PARAM_IOPORT_OUTPUT_PULSETIME_FORMAT, portIndex);
        String paramValue = parameters.get(paramKey);

        if (paramValue == null) {
            return DURATION_UNSET;
        }

        // matches() requires the whole value to be digits followed by a single h or s. So "5s"
        // passes, while "1.5s" or "5 s" fall back to unset.
        Matcher matcher = OUTPUT_DURATION_PATTERN.matcher(paramValue);
        if (!matcher.matches()) {
            return DURATION_UNSET;
        }

        String suffix = matcher.group(2);
        int duration;
        try {
            // The digits can exceed int range, for example "99999999999h", which is caught below.
            duration = Integer.parseInt(matcher.group(1));
        } catch (NumberFormatException e) {
            AxisLog.w("Failed to parse IO port output duration as integer, format " + paramValue);
            return DURATION_UNSET;
        }

        // Hundredths become milliseconds by multiplying by 10, and seconds by multiplying by 1000.
        // For example, "25h" gives 250 and "3s" gives 3000.
        switch (suffix) {
            case OUTPUT_DURATION_HUNDREDTHS_OF_A_SECOND_SUFFIX:
                return duration * 10;
            case OUTPUT_DURATION_SECONDS_SUFFIX:
                return duration * 1000;
        }

        // The pattern admits only h or s, so this is reached only if the suffix constants and the
        // regex stop agreeing.
        AxisLog.d("Unhandled suffix parsing IO port duration, format" + paramValue);
        return DURATION_UNSET;
    }

    private static final String PARAM_IO_PORT_USAGE = "IOPort.*.Usage";
    private static final String PARAM_IO_PORT_DIRECTION = "IOPort.*.Direction";
    private static final String PARAM_IOPORT_OUTPUT_PULSETIME = "IOPort.*.Output.PulseTime";
    private static final String PARAM_IO_PORT_USAGE_FORMAT = "IOPort.I%d.Usage";
    private static final String PARAM_IO_PORT_DIRECTION_FORMAT = "IOPort.I%d.Direction";
    private static final String PARAM_IOPORT_OUTPUT_PULSETIME_FORMAT = "IOPort.I%d.Output.PulseTime";
    private static final String PARAM_INPUT_NBR_OF_INPUTS = "Input.NbrOfInputs";
    private static final String PARAM_INPUT_NBR_OF_OUTPUTS = "Output.NbrOfOutputs";
    /**
     * Group 1 captures the digit run and group 2 captures the unit letter.
     */
    private static final String OUTPUT_DURATION_REGEX = "^(\\d+)([hs])$";
    private static final Pattern OUTPUT_DURATION_PATTERN = Pattern.compile(OUTPUT_DURATION_REGEX);
    private static final String OUTPUT_DURATION_HUNDREDTHS_OF_A_SECOND_SUFFIX = "h";
    private static final String OUTPUT_DURATION_SECONDS_SUFFIX = "s";
}
