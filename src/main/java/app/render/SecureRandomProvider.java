/*
 * Creates a SecureRandom and draws one value, so its seeding happens inside call.
 */
package app.render;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.Callable;

public final class SecureRandomProvider implements Callable {
	@Override
	public final Object call() {
		Random random = new SecureRandom();
		random.nextInt();
		return random;
	}
}
