package com.taltator.unityplugin.aatkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.taltator.addapptr.AATKit;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Pattern;

/**
 * Plays the game's part: builds its Activity, hands it to the Unity stand-in and calls the bridge;
 * what the bridge sends to Unity is read from the stand-in's output. The rules server stand-in
 * serves rulesDir, which is empty unless a test writes rules there.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTest {
	protected static final String RULES = json("{'placements': {"
			+ "'banner': {'refreshTime': 20, 'ads': [{'network': 'MDOTM', 'adId': 'm1'}, {'network': 'MOBFOX', 'adId': 'f1'}]},"
			+ "'video': {'ads': [{'network': 'UNITY', 'adId': '1234:video'}]},"
			+ "'promo': {'ads': [{'network': 'UNITY', 'adId': '1234'}]}}}");
	protected static File rulesDir;
	private static String rulesUrl;

	private final ByteArrayOutputStream unityOutput = new ByteArrayOutputStream();
	private PrintStream stdout;
	/**
	 * All tests share this one bridge, so stopGame has to destroy it after each test.
	 */
	protected final AATKitActivity bridge = AATKitActivity.instance();
	protected Activity activity;

	@Before
	public void startGame() throws Exception {
		// The static field keeps one server for all tests. Later tests only clear its files.
		if (rulesDir == null) {
			rulesDir = Files.createTempDirectory("rules").toFile();
			// Port 0 makes the OS pick a free port, which is released again for the server to
			// bind.
			ServerSocket socket = new ServerSocket(0);
			String port = String.valueOf(socket.getLocalPort());
			socket.close();
			// Called reflectively because a class in the unnamed package cannot be imported from a
			// named one.
			Class.forName("RulesServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {port, rulesDir.getPath()});
			rulesUrl = "http://localhost:" + port + "/rules";
		}
		System.setProperty("aatkit.rulesUrl", rulesUrl);
		stdout = System.out;
		System.setOut(new PrintStream(unityOutput, true));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
	}

	@After
	public void stopGame() {
		bridge.aatkitOnDestroy();
		// Restored only after aatkitOnDestroy, so messages sent while destroying are still
		// captured.
		System.setOut(stdout);
		for (File file : rulesDir.listFiles())
			file.delete();
	}

	protected static String json(String singleQuoted) {
		// No escaping is done, so values cannot contain an apostrophe.
		return singleQuoted.replace('\'', '"');
	}

	protected void writeRules(String fileName, String rules) throws Exception {
		Files.write(new File(rulesDir, fileName).toPath(), rules.getBytes(StandardCharsets.UTF_8));
	}

	protected void init() {
		bridge.aatkitInit("AATKitManager");
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void idleFor(int seconds) {
		// Runs what is already posted before advancing the clock, so loads started just now count
		// at time zero.
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * How often the bridge has sent this message to Unity, once the main thread is idle.
	 */
	protected int sent(String method, String message) {
		idle();
		String line = "UnitySendMessage(AATKitManager, " + method + ", " + message + ")";
		// The -1 limit keeps trailing empty pieces, so the piece count minus one is the count of
		// matches. For example, "aXbX" split on "X" gives 3 pieces, so 2 matches.
		return unityOutput.toString().split(Pattern.quote(line), -1).length - 1;
	}

	/**
	 * Waits, for 5 seconds at most, until the rules download has brought this message.
	 */
	protected void awaitSent(String method, String message) throws InterruptedException {
		// 250 polls × 20 ms = 5 s. The download runs off the main thread, and each sent() call
		// idles the main looper to deliver its result.
		for (int i = 0; i < 250 && sent(method, message) == 0; i++)
			Thread.sleep(20);
	}

	/**
	 * What the banner placement with this id shows.
	 */
	protected View shownIn(int placementId) {
		// Child 0 is the ad view or the default image, whichever is shown.
		return ((ViewGroup) AATKit.getPlacementView(placementId)).getChildAt(0);
	}
}
