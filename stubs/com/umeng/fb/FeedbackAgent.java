// A stand-in for the umeng feedback SDK's FeedbackAgent: the feedback service is another maker's, so sync() has nothing to fetch.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}
}
