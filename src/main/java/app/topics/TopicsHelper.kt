/*
 * Turns a TopicsRequest into a platform GetTopicsRequest, calls TopicsManager.getTopics while
 * suspended, and converts the reply into a TopicsResponse. Subclasses change only buildRequest and
 * convertResponse, and getTopics always runs build, call and convert in that order.
 */
package app.topics

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.TopicsManager

import app.receivers.TopicsRequestBuilders

import app.measurement.DirectOrMainExecutor
import androidx.core.os.asOutcomeReceiver

import kotlinx.coroutines.suspendCancellableCoroutine

import java.util.ArrayList

abstract class TopicsHelper(protected val topicsManager: TopicsManager) {

    open fun buildRequest(request: TopicsRequest): GetTopicsRequest {
        // The base request sets only the ads SDK name, so shouldRecordObservation from the
        // TopicsRequest is dropped here.
        return TopicsRequestBuilders.withAdsSdkName(TopicsRequestBuilders.newBuilder()).build()
    }

    open fun convertResponse(response: GetTopicsResponse): TopicsResponse {
        // Only plain topics are copied, so encryptedTopics takes its empty-list default.
        val topicsResults = ArrayList<TopicInfo?>()
        for (topic in response.topics) {
            topicsResults.add(
                TopicInfo(topic.taxonomyVersion, topic.modelVersion, topic.topicId.toInt())
            )
        }
        return TopicsResponse(topicsResults)
    }

    /** Calls the topics API and returns a pared down response object */
    open suspend fun getTopics(request: TopicsRequest): TopicsResponse {
        val getTopicsRequest = buildRequest(request)
        // The coroutine stays suspended until OutcomeReceiverAdapter resumes the continuation with
        // the response or an exception.
        val response = suspendCancellableCoroutine<GetTopicsResponse> { continuation ->
            topicsManager.getTopics(
                getTopicsRequest,
                DirectOrMainExecutor(0),
                continuation.asOutcomeReceiver(),
            )
        }

        return convertResponse(response)
    }
}
