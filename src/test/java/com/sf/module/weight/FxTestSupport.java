package com.sf.module.weight;

import com.sf.framework.core.content.UserContent;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * What the screen tests share: a fresh data directory, the JavaFX toolkit, and driving it from the test thread
 * (work on the FX thread, waiting for windows, answering message boxes).
 */
public final class FxTestSupport {

	private FxTestSupport() {
	}

	/** Points host.data.dir at a new temporary directory named after prefix; its path. */
	public static String tempDataDir(String prefix) throws Exception {
		String dir = Files.createTempDirectory(prefix).toString();
		System.setProperty("host.data.dir", dir);
		return dir;
	}

	/** Starts the JavaFX toolkit, or finds it started by an earlier test; it stays up when windows close. */
	public static void startFx() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		try {
			Platform.startup(started::countDown);
		} catch (IllegalStateException alreadyStarted) {
			started.countDown();
		}
		started.await();
		Platform.setImplicitExit(false);
	}

	/** A screen test's start: a fresh data directory (prefix), the toolkit up, and the weigher signed in. */
	public static void startSignedIn(String prefix) throws Exception {
		tempDataDir(prefix);
		startFx();
		UserContent.getInstance().signIn("weigher");
	}

	/** Runs work on the FX thread and waits for it; its result. */
	public static <T> T fx(Callable<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<>(work);
		Platform.runLater(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	/** Runs work on the FX thread and waits for it. */
	public static void onFx(Runnable work) throws Exception {
		fx(Executors.callable(work));
	}

	/** Runs action on the FX thread without waiting (it may open a modal window). */
	public static void later(Runnable action) {
		Platform.runLater(action);
	}

	/** Asks found on the FX thread every 50 ms, for up to 10 s, until it gives something; that. */
	public static <T> T waitFor(Callable<T> found) throws Exception {
		for (int i = 0; i < 200; i++) {
			T t = fx(found);
			if (t != null) {
				return t;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Shows view in a new 1200 x 600 window (call it on the FX thread); the window. */
	public static Stage showInWindow(Parent view) {
		Stage stage = new Stage();
		stage.setScene(new Scene(view, 1200, 600));
		stage.show();
		return stage;
	}

	/** The showing window titled title, once it is there. */
	public static Stage window(String title) throws Exception {
		return waitFor(() -> (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage && w.isShowing()
				&& title.equals(((Stage) w).getTitle())).findFirst().orElse(null));
	}

	/** Presses OK on the message box that shows next and waits until it has closed; its text. */
	public static String pressOk() throws Exception {
		DialogPane pane = waitFor(() -> (DialogPane) Window.getWindows().stream().filter(Window::isShowing)
				.map(w -> w.getScene().getRoot()).filter(r -> r instanceof DialogPane).findFirst().orElse(null));
		String text = fx(pane::getContentText);
		Window box = fx(() -> pane.getScene().getWindow());
		later(() -> ((Button) pane.lookupButton(ButtonType.OK)).fire());
		waitFor(() -> box.isShowing() ? null : box);
		return text;
	}

	/** The node with the given id under root. */
	@SuppressWarnings("unchecked")
	public static <T extends Node> T node(Parent root, String id) {
		return (T) root.lookup("#" + id);
	}

	/** The button labelled text under parent. */
	public static Button button(Parent parent, String text) {
		return (Button) parent.lookupAll(".button").stream().filter(b -> text.equals(((Button) b).getText()))
				.findFirst().orElseThrow();
	}

	/** The button labelled text in stage. */
	public static Button button(Stage stage, String text) {
		return button(stage.getScene().getRoot(), text);
	}
}
