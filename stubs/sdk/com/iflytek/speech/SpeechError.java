// Stand-in for the iFlytek MSC SDK's com.iflytek.speech.SpeechError (not on Maven Central): the error passed
// to SynthesizerPlayerListener.onEnd (the stand-in passes null: no error).
package com.iflytek.speech;

public class SpeechError {
}
