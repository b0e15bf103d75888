package stubs.gdx;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for libGDX's native libraries, which have no build for the Robolectric host: loading
 * them does nothing.
 */
@Implements(GdxNativesLoader.class)
public class ShadowGdxNativesLoader {

	@Implementation
	protected static void load() {
	}
}
