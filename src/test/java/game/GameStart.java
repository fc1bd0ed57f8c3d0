package game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.lz.wcdzz.wcdzz;

import device.Engine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** For the tests of the engine's tools: the game started as the splash starts it. */
final class GameStart {

	private GameStart() {
	}

	/** Starts the main activity, lets the channel answer, forgets the engine calls so far. */
	static wcdzz startGame() {
		// setup() runs create, start and resume. The channel's answer is posted to the main
		// looper, so the 10 ms idle lets it run before its calls are dropped.
		wcdzz game = Robolectric.buildActivity(wcdzz.class).setup().get();
		idle(10);
		Engine.take();
		return game;
	}

	/** Sets a meta-data value of the manifest, as another build of the game would ship it. */
	static void meta(String key, String value) {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The shadowed package info is edited in place, so later reads of the meta-data in the
		// same test see the value.
		Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData;
		meta.putString(key, value);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The engine calls until one equals call (a worker thread makes it), at most 30 s. */
	static List<String> awaitEngine(String call) throws InterruptedException {
		List<String> calls = new ArrayList<String>();
		// 600 rounds each sleep 50 ms of real time (600 × 50 ms = 30 s) so the worker thread can
		// run. Each round also advances the looper 10 ms so what it posts back runs.
		for (int i = 0; i < 600 && !calls.contains(call); i++) {
			idle(10);
			calls.addAll(Engine.take());
			Thread.sleep(50);
		}
		return calls;
	}
}
