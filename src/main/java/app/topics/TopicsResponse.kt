/*
 * Holds the plain and encrypted topics from a topics call, and two responses are equal when they
 * hold the same elements in any order.
 */
package app.topics

class TopicsResponse @JvmOverloads constructor(
    val topics: List<TopicInfo?>,
    val encryptedTopics: List<EncryptedTopicInfo?> = emptyList()
    ) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TopicsResponse) return false
    // Sizes are compared before sets, so order is ignored and [a, a, b] equals [a, b, b], since
    // both have size 3 and the set {a, b}.
    return topics.size == other.topics.size &&
        encryptedTopics.size == other.encryptedTopics.size &&
        HashSet(topics) == HashSet(other.topics) &&
        HashSet(encryptedTopics) == HashSet(other.encryptedTopics)
  }

  override fun hashCode(): Int = java.util.Objects.hash(HashSet(topics), HashSet(encryptedTopics))

  override fun toString(): String = "GetTopicsResponse: Topics=$topics, EncryptedTopics=$encryptedTopics"
}
