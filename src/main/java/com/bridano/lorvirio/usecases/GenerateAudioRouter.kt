/*
 * Picks, on every call, between server audio generation and offline synthesis by reading a remote
 * config flag at call time. Flipping the flag therefore changes the route without rebuilding this
 * use case. The server path receives only the localized book id.
 */
package com.bridano.lorvirio.usecases

import app.book.model.Result
import app.book.model.SynthesizeTextToFileArg
import config.RemoteConfig
import usecase.SuspendUseCase
import usecase.UseCase
import com.bridano.lorvirio.models.LocalizedBookId
import kotlinx.coroutines.CoroutineDispatcher

class GenerateAudioRouter(
  private val remoteConfig: RemoteConfig,
  private val generateAudio: SuspendUseCase<LocalizedBookId, Result>,
  private val synthesizeTextToFileOffline: SuspendUseCase<SynthesizeTextToFileArg, Result>,
  dispatcher: CoroutineDispatcher
) : UseCase<SynthesizeTextToFileArg, Result>(dispatcher) {

  override suspend fun suspendRun(arg: SynthesizeTextToFileArg) =
    if (remoteConfig.isEnabled("feature_google_cloud_tts_activated"))
      generateAudio(arg.localizedBookId)
    else synthesizeTextToFileOffline(arg)
}
