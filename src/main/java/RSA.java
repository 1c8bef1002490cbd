import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Scanner;

class RSA {
    public static void main(String[] args) {
	// I due fattori primi:
	BigInteger p = BigInteger.probablePrime(16, new SecureRandom());
	// Each prime lies in [2^15, 2^16), so n has 31 or 32 bits and its smaller factor is among the
	// 6542 primes below 2^16.
	BigInteger q = BigInteger.probablePrime(16, new SecureRandom());
	// p e q distinti: se p = q, (p-1)(q-1) non è la funzione Fi di n e il messaggio non torna.
	while( q.equals(p) ) q = BigInteger.probablePrime(16, new SecureRandom());
	    
	// modulo:
	BigInteger n = p.multiply(q);
	// presumo che non sia verificato n = 0 mod 2
	    
	// Calcolo la funzione Fi:
	BigInteger p1 = p.subtract(BigInteger.ONE); // (p-1)
	BigInteger q1 = q.subtract(BigInteger.ONE); // (q-1)
	// For example, p = 5 and q = 11 give fi = 4 * 10 = 40.
	BigInteger fi = p1.multiply(q1);
	    
	// Chiave di crittazione (selezionata):
	BigInteger e = p.min(q).nextProbablePrime();
	// conditio sine qua non:
	while( ( e.gcd(fi).equals(BigInteger.ONE) ) == false ) e = e.nextProbablePrime();
	    
	// Chiave di decrittazione:
	BigInteger d = e.modInverse(fi); // d = e^-1 mod Zm(fi(n))
	    
	// Esempio di RSA
	BigInteger value = new BigInteger("123456789"); // messaggio in chiaro
	// Since e * d = 1 mod fi, raising to e and then to d gives back value: value < 2^30 <= n.
	BigInteger crypto = value.modPow(e, n); // messaggio crittato
	BigInteger result = crypto.modPow(d, n); // messaggio rigenerato in chiaro
	
	// Output:
	System.out.println("n : " + n.toString());
	System.out.println("p : " + p.toString());
	System.out.println("q : " + q.toString());
	System.out.println("Chiave privata: " + d.toString());
	System.out.println("Chiave pubblica: " + e.toString());
	System.out.println("Messaggio chiaro: " + value.toString());
	System.out.println("Messaggio crittato: " + crypto.toString());
	System.out.println("Messaggio chiaro: " + result.toString());
	    
	// BTW BruteForce attack:
	// (p,q) => p * q = n
	bruteforce(n);
    }
	
	
    public static void bruteforce(BigInteger n) {
	Scanner input = new Scanner (System.in);
	System.out.println ("+++ RSA BruteForce Attack +++");
	System.out.println ("+++ Premere un tasto per avviare il programma...");
	try {
	    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
	    br.readLine();
	} catch (Exception e) {
	    // If the key press cannot be read, the search is not run.
	    return;
	}
	BigInteger p = BigInteger.ONE;
	BigInteger q;
	// prova i primi in ordine finché uno divide n
	do {
	    p = p.nextProbablePrime();
	    // Division truncates, so p * q equals n only when p divides n exactly. Primes are tried
	    // from 2 upward, so the first hit is the smaller factor.
	    q = n.divide(p);
	    System.out.println ("+++ p = " + p.toString());
	}while (!((p.multiply(q)).equals(n)));
	System.out.println ("+++ Trovati i 2 numeri primi +++");
	System.out.println ("+++ p : " + p.toString());
	System.out.println ("+++ q : " + q.toString());
	System.out.println ("+++ Ricostruisco le chiavi...");
	    
	BigInteger p1 = p.subtract(BigInteger.ONE); // (p-1)
	BigInteger q1 = q.subtract(BigInteger.ONE); // (q-1)
	BigInteger fi = p1.multiply(q1);

	BigInteger e = p.nextProbablePrime();
	while( ( e.gcd(fi).equals(BigInteger.ONE) ) == false ) e = e.nextProbablePrime();

	// The loop above keeps gcd(e, fi) = 1, so the inverse exists.
	BigInteger d = e.modInverse(fi); // d = e^-1 mod Zm(fi(n))

	System.out.println("+++ Chiave privata: " + d.toString());
	System.out.println("+++ Chiave pubblica: " + e.toString());
	try {
	    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
	    br.readLine();
	} catch (Exception e1) {}
    }
}
