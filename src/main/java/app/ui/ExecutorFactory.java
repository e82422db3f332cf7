/*
 * Builds fixed-size thread pools through createExecutor and also carries animation timing state.
 * start stamps the current animation clock, records the duration and start value, and resets the
 * counters that other code reads through the package-visible fields.
 */
package app.ui;

import android.content.Context;
import android.view.animation.AnimationUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorFactory {
    private float accumulated;
    boolean finished;
    private float maxDistance;

    long duration;
	long startTime;
	int state;
	float startValue;
    float velocity;

    float flingFriction;
	float friction;

	/**
	 * The Context constructor sets the friction and distance defaults and marks the animation
	 * finished; the no-argument one leaves every field at zero or false.
	 */
	public ExecutorFactory(Context context) {
        this.flingFriction = 0.05f;
        this.maxDistance = 240.0f;
        this.finished = true;
	}

	public ExecutorFactory() {
	}

	public final void start(float startPosition, int duration) {
		this.state = 0;
		this.finished = false;
		this.duration = duration;
		this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.accumulated = 0.0f;
		this.startValue = startPosition;
	}

	public static ThreadPoolExecutor createExecutor(int coreSize, int priority, int tasksProcessingOrder) {
        BlockingQueue<Runnable> queue;
        // Only a tasksProcessingOrder of 2 selects LifoBlockingDeque. Every other value, including 1, gets an
        // unbounded LinkedBlockingQueue.
        if (tasksProcessingOrder == 1 || tasksProcessingOrder != 2) {
            queue = new LinkedBlockingQueue();
        } else {
            queue = new LifoBlockingDeque();
        }
        // Core and maximum size are equal and the keep-alive is 0 ms, so the pool never runs more
        // than coreSize threads and queues the rest.
        return new ThreadPoolExecutor(coreSize, coreSize, 
                0, TimeUnit.MILLISECONDS, queue, 
                new PoolThreadFactory(priority));
    }
}
