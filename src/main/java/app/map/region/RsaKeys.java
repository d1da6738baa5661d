/*
 * Holds an RSA public key as two BigInteger constants built once at class load: the exponent is
 * parsed from a hexadecimal string and the modulus from a decimal one.
 */
package app.map.region;

import java.math.BigInteger;

public abstract class RsaKeys {

	/** RSA public exponent. */
	public static final BigInteger rsaExponent = new BigInteger("10001", 16);

	/** RSA modulus. */
	public static final BigInteger rsaModulus = new BigInteger("102503945758760032016922170831382305685938067246602914922364532623241415803781887669519561854553905957611457648425096683708463216702181816588694096303451665951129542910143390567923931082090521297867956822370503711774436342858895811025808323109086103903398582739467191389713691241985928816934793914316366718789");

}
