/*
 * Turns each audio device change into two CallManager events, the speaker flag and then the route,
 * called in that order from one coroutine on CallManager.scope.
 */
package com.garreto.blood.calls

import com.twilio.audioswitch.AudioDevice
import kotlinx.coroutines.launch

class AudioRouteListener : (List<AudioDevice>, AudioDevice?) -> Unit {
    override fun invoke(audioDevices: List<AudioDevice>, selectedAudioDevice: AudioDevice?) {
        // Apply the selected route on the manager's scope.
        CallManager.scope.launch {
            // A null selection counts as speaker off.
            CallManager.dispatch(CallEvent.Speaker(selectedAudioDevice is AudioDevice.Speakerphone))
            CallManager.dispatch(CallEvent.AudioRoute(CallManager.routeOf(selectedAudioDevice)))
        }
    }
}
