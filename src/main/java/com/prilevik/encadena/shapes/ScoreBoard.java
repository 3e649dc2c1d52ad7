/*
 * Shows the player's hit count and score against their goals as two lines of text, and keeps a
 * listener list for each of three game events. Callers change the counters through hitShape,
 * addPoints and setHits, and the view only reads them when it redraws. start, resume and pause
 * just set a running flag that callers read through IsRunning.
 */
package com.prilevik.encadena.shapes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.prilevik.encadena.constants.ColorConstants;
import com.prilevik.encadena.events.LevelCompletedEvent;
import com.prilevik.encadena.events.TimeCompletedEvent;
import com.prilevik.encadena.events.TimeOutEvent;
import com.prilevik.virus2.R;

import java.util.Enumeration;
import java.util.Vector;

@SuppressLint("ViewConstructor")
public class ScoreBoard extends View {

	public int countDownMilliseconds;
	private boolean running;

	/**
	 * score always starts at 0, while hits takes the value passed to the constructor.
	 */
	private int hits, score = 0;
	private int hitsGoal, scoreGoal;

	private Context context;

	private Paint paintText;
	public int width, height;

    public ScoreBoard(Context context, int x, int y, int width, int height, int hit,
                      int hitsGoal, int scoreGoal, int scoreGameTotal) {
        super(context);
        this.context = context;
        this.running = false;

        this.width = width;
        this.height = height;
        this.hits = hit;
        this.hitsGoal = hitsGoal;
        this.scoreGoal = scoreGoal;

        paintText = new Paint();
        // 20 dp converted to pixels for this display, so the text keeps the same physical size at
        // any density; the stroke width is a twentieth of it, which thickens the glyphs.
        float textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        paintText.setTextSize(textSize);
        paintText.setColor(ColorConstants.SCORE_BOARD);
        paintText.setStyle(Paint.Style.FILL_AND_STROKE);
        paintText.setStrokeWidth(textSize / 20);
        paintText.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.reDraw(canvas);
    }

    /**
     * Counts one hit and adds its points, whereas addPoints adds points without counting a hit.
     */
    public void hitShape(int gainPoints) {
        hits++;
        score = score + gainPoints;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public void addPoints(int gainPoints) {
        score = score + gainPoints;
    }

    public int getHits() {
        return hits;
    }

    public int getScore() {
        return score;
    }

    public void start() {
        running = true;
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    /**
     * Drawing ignores this flag; it is state for callers to check.
     */
    public boolean IsRunning() {
        return running;
    }

    /**
     * Hits are drawn at 5% of the width and the score at 65%, both on a baseline 40% down the
     * view; the hit goal is appended only when positive, as in "3/10", while the score always
     * shows score/scoreGoal.
     */
    @SuppressLint("SimpleDateFormat")
    private void reDraw(Canvas canvas) {
        String strHits = context.getText(R.string.score_hits) + " " + hits;
        if (hitsGoal > 0) {
            strHits += "/" + hitsGoal;
        }
        canvas.drawText(strHits, (float) (width * 0.05), height * 0.4f,
                paintText);

        String strScore = String.valueOf(score) + "/"
                + String.valueOf(scoreGoal);
        canvas.drawText(strScore, (float) (width * 0.65),
                height * 0.4f, paintText);
    }

    // **********TIME OUT EVENTS**********
    protected Vector<TimeOutEvent> _timeout_listeners;

    /**
     * Each listener list is created on first registration; each fire method walks its list in
     * registration order and returns at once if none exist.
     */
    public void addTimeOutEventListener(TimeOutEvent listener) {
        if (_timeout_listeners == null)
            _timeout_listeners = new Vector<TimeOutEvent>();
        _timeout_listeners.addElement(listener);
    }

    protected void fireTimeOutEvent() {
        if (_timeout_listeners == null || _timeout_listeners.isEmpty())
            return;
        Enumeration<TimeOutEvent> e = _timeout_listeners.elements();
        while (e.hasMoreElements()) {
            TimeOutEvent listener = e.nextElement();
            listener.TimeOut();
        }
    }

    // **********LevelCompleted EVENTS**********
    protected Vector<LevelCompletedEvent> _levelCompleted_listeners;

    public void addLevelCompletedEventListener(LevelCompletedEvent listener) {
        if (_levelCompleted_listeners == null)
            _levelCompleted_listeners = new Vector<LevelCompletedEvent>();
        _levelCompleted_listeners.addElement(listener);
    }

    protected void fireLevelCompletedEvent() {
        if (_levelCompleted_listeners == null
                || _levelCompleted_listeners.isEmpty())
            return;
        Enumeration<LevelCompletedEvent> e = _levelCompleted_listeners
                .elements();
        while (e.hasMoreElements()) {
            LevelCompletedEvent listener = e
                    .nextElement();
            listener.LevelCompleted();
        }
    }

    // **********TimeCompleted EVENTS**********
    protected Vector<TimeCompletedEvent> _timeCompleted_listeners;

    public void addTimeCompletedEventListener(TimeCompletedEvent listener) {
        if (_timeCompleted_listeners == null)
            _timeCompleted_listeners = new Vector<TimeCompletedEvent>();
        _timeCompleted_listeners.addElement(listener);
    }

    protected void fireTimeCompletedEvent() {
        if (_timeCompleted_listeners == null
                || _timeCompleted_listeners.isEmpty())
            return;
        Enumeration<TimeCompletedEvent> e = _timeCompleted_listeners.elements();
        while (e.hasMoreElements()) {
            TimeCompletedEvent listener = e.nextElement();
            listener.TimeCompleted();
        }
    }
}
