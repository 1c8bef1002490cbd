/*
 * Tests the RSA program by swapping System.in for prepared input and System.out for a buffer, then
 * reading back the numbers printed after each label. The full run must show encryption matching
 * modPow, a decrypted message equal to the original, and an attack that factors n and rebuilds the
 * same keys. A small modulus checks the trial-division steps, and unreadable input must stop the
 * attack before its search.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Test;

public class RSATest {
    /**
     * The real streams are kept at construction so restore can put them back after each test swaps
     * them.
     */
    private final InputStream in = System.in;
    private final PrintStream out = System.out;

    @After
    public void restore() {
	System.setIn(in);
	System.setOut(out);
    }

    // Runs job with input as System.in and returns what it printed.
    private static String run(InputStream input, Runnable job) {
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	System.setIn(input);
	System.setOut(new PrintStream(printed, true));
	job.run();
	return printed.toString();
    }

    private static InputStream enterTwice() {
	// Two empty lines, one for each point where the program waits for a key press.
	return new ByteArrayInputStream("\n\n".getBytes());
    }

    // The numbers printed on the lines that start with label.
    private static List<String> values(String output, String label) {
	// (?m) anchors ^ and $ at every line, so "p : " does not match "+++ p : "; quote keeps the
	// plus signs literal.
	Matcher m = Pattern.compile("(?m)^" + Pattern.quote(label) + "(\\d+)$").matcher(output);
	List<String> found = new ArrayList<>();
	while (m.find()) found.add(m.group(1));
	return found;
    }

    private static String value(String output, String label) {
	List<String> found = values(output, label);
	// The label is the failure message, so a missing or repeated line names itself.
	assertEquals(label, 1, found.size());
	return found.get(0);
    }

    @Test
    public void programPrintsKeysAndAttackFactorsN() {
	String output = run(enterTwice(), () -> RSA.main(new String[0]));
	BigInteger n = new BigInteger(value(output, "n : "));
	// p and q need only appear once; their product is checked through the attack's factors.
	value(output, "p : ");
	value(output, "q : ");
	BigInteger e = new BigInteger(value(output, "Chiave pubblica: "));
	String crypto = value(output, "Messaggio crittato: ");
	List<String> messages = values(output, "Messaggio chiaro: ");
	assertEquals(2, messages.size());
	// Raising the first plain message to e mod n must give the printed ciphertext.
	assertEquals(new BigInteger(messages.get(0)).modPow(e, n).toString(), crypto);
	assertEquals(messages.get(0), messages.get(1));
	BigInteger p = new BigInteger(value(output, "+++ p : "));
	BigInteger q = new BigInteger(value(output, "+++ q : "));
	assertEquals(n, p.multiply(q));
	assertEquals(value(output, "Chiave privata: "), value(output, "+++ Chiave privata: "));
	assertEquals(e.toString(), value(output, "+++ Chiave pubblica: "));
    }

    @Test
    public void attackFactorsKnownModulusAndRebuildsKeys() {
	String output = run(enterTwice(), () -> RSA.bruteforce(BigInteger.valueOf(55)));
	// 2 and 3 fail to divide 55 and 5 does, leaving q = 11; 7 × 23 = 161 = 4 × 40 + 1, where 40 =
	// 4 × 10.
	assertTrue(output.contains("+++ p = 2\n+++ p = 3\n+++ p = 5\n+++ Trovati"));
	assertEquals("5", value(output, "+++ p : "));
	assertEquals("11", value(output, "+++ q : "));
	assertEquals("23", value(output, "+++ Chiave privata: "));
	assertEquals("7", value(output, "+++ Chiave pubblica: "));
    }

    @Test
    public void attackStopsWhenKeyPressCannotBeRead() {
	InputStream broken = new InputStream() {
	    @Override
	    public int read() throws IOException {
		throw new IOException("ingresso non leggibile");
	    }
	};
	String output = run(broken, () -> RSA.bruteforce(BigInteger.valueOf(55)));
	assertTrue(output.contains("Premere un tasto"));
	// The prompt is printed but no trial-division line follows, so the failed read ended the
	// attack.
	assertFalse(output.contains("+++ p ="));
    }
}
