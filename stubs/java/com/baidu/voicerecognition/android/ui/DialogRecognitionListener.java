/*
 * Stand-in for the Baidu voice recognition SDK's DialogRecognitionListener (a host that is not
 * rebuilt: the recognizer and its servers are outside this project). onResults gets a Bundle
 * whose string list "results_recognition" holds the recognized text.
 */
package com.baidu.voicerecognition.android.ui;

import android.os.Bundle;

public interface DialogRecognitionListener {

	void onResults(Bundle results);
}
