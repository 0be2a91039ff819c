/*
 * Holds the story text and the localization id its pages are stored under.
 */
package app.mapper

data class StoryTextToPagesMapperData(
    val storyText: String,
    val bookLocalizationId: String
)
