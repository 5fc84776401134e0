/*
 * Picks the request builder and the response converter by apiVersion and falls back to the
 * TopicsHelper defaults for every other version.
 */
package app.topics

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.TopicsManager

import app.util.DbInsertHelper

import app.receivers.TopicsRequestBuilders

class ApiLevelTopicsHelper(topicsManager: TopicsManager, private val apiVersion: Int) :
    TopicsHelper(topicsManager) {

  override fun buildRequest(request: TopicsRequest): GetTopicsRequest {
    return when (apiVersion) {
      // Only versions 0, 1, 2 and 4 pass shouldRecordObservation; for any other version, such as
      // 3, the base request without that flag is used.
      0, 1, 2, 4 ->
          TopicsRequestBuilders.withAdsSdkName(TopicsRequestBuilders.newBuilder())
              .setShouldRecordObservation(request.shouldRecordObservation)
              .build()
      else -> super.buildRequest(request)
    }
  }

  override fun convertResponse(response: GetTopicsResponse): TopicsResponse {
    return when (apiVersion) {
      // Only versions 0 and 2 convert through DbInsertHelper.toTopicsResult.
      0, 2 ->
          DbInsertHelper.toTopicsResult(response)
      else -> super.convertResponse(response)
    }
  }
}
