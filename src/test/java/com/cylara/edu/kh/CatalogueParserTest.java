/*
 * Checks how NBCNewWebService.readBooksFromStringJson turns catalogue JSON into BookModel objects
 * in the ModelFactoryData singleton, which image and audio URLs it collects under each book id,
 * and which LoadDataListener callbacks it makes. Each test writes its JSON with single quotes,
 * which parse swaps for double quotes, and then reads the books back from the singleton's
 * allBooksAndStories list. The listener only records each callback in told, so a test can compare
 * the exact sequence of calls.
 */
package com.cylara.edu.kh;

import com.cylara.edu.kh.model.data.api_model.BookModel;
import com.cylara.edu.kh.model.data.factory.ModelFactoryData;
import com.cylara.edu.kh.model.webservice.NBCNewWebService;
import com.cylara.edu.kh.repositories.callback_listener.LoadDataListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules of NBCNewWebService.readBooksFromStringJson, on which every screen rests. */
public class CatalogueParserTest extends AppTestBase {
    /**
     * Callback names in the order the parser made them; refresh calls keep their argument so the
     * number of On Success reports can be checked.
     */
    private final List<String> told = new ArrayList<>();
    private final LoadDataListener listener = new LoadDataListener() {
        @Override
        public void loadRefreshAdapter(String whenComplete) {
            told.add("refresh " + whenComplete);
        }

        @Override
        public void loadBooksFromFactory(String path) {
            told.add("load");
        }

        @Override
        public void createBookFromFactory(String path) {
            told.add("create");
        }
    };

    /**
     * Returns the singleton's own list, not a copy, so a second parse in the same test adds to
     * what the first one left unless the list is cleared first.
     */
    private List<BookModel> parse(String json) {
        new NBCNewWebService().readBooksFromStringJson(json.replace('\'', '"'), listener);
        return ModelFactoryData.getInstance().allBooksAndStories;
    }

    @Test
    public void storyAndPassageBooksAreBuiltAndTheListIsPaddedToFour() {
        // Book 1 is a story book with one full story and one story whose ordering is null; book 2
        // is a book of passages with a blank image URL and an empty audio URL; book 3 has both
        // arrays empty.
        List<BookModel> books = parse("{'success': true, 'data': ["
                + "{'id': 1, 'title': 'A', 'image_url': 'a.png', 'sponsor_url': 's.png', 'type': 'story', 'passages': [], 'stories': ["
                + "  {'id': 7, 'slogan': 'S', 'image_url': 's7.png', 'audio_url': 's7.wav', 'ordering': 3, 'passages': ["
                + "    {'id': 70, 'content': 'C', 'image_url': 'p70.png', 'audio_url': 'p70.wav', 'ordering': '0', 'answers': ["
                + "      {'id': 700, 'content': 'yes', 'type': 'GOOD_ANSWER', 'passage_id': 70}]}]},"
                + "  {'id': 8, 'ordering': null, 'passages': []}]},"
                + "{'id': 2, 'type': 'NONE_STORY', 'image_url': ' ', 'stories': [], 'passages': ["
                + "  {'id': 20, 'content': 'D', 'image_url': 'p20.png', 'audio_url': '', 'ordering': '0', 'answers': []}]},"
                + "{'id': 3, 'type': 'STORY', 'stories': [], 'passages': []}]}");

        // Three books are parsed but the list holds four, and the entry at index 3 has no id, so
        // the list is expected to be padded to four.
        assertEquals(4, books.size());
        assertNull(books.get(3).getId());
        BookModel.Story story = books.get(0).getStories().get(0);
        // Story ordering is a JSON number here, while passage ordering arrives as a string such as
        // '0'.
        assertEquals(3, story.getOrdering());
        assertEquals("yes", story.getPassages().get(0).getAnswers().get(0).getContent());
        // A null ordering is expected to read as 0.
        assertEquals(0, books.get(0).getStories().get(1).getOrdering());
        // An empty passages array is expected to give null rather than an empty list; the
        // book-level checks below expect the same for empty stories, passages and answers.
        assertNull(books.get(0).getStories().get(1).getPassages());
        assertNull(books.get(0).getPassages());
        assertEquals("D", books.get(1).getPassages().get(0).getContent());
        assertNull(books.get(1).getPassages().get(0).getAnswers());
        assertNull(books.get(2).getStories());
        ModelFactoryData data = ModelFactoryData.getInstance();
        // Book 1's image URLs are gathered in document order: book image, sponsor image, story
        // image, passage image. Book 2's blank book image is expected to be left out, so its list
        // holds only p20.png.
        assertEquals(Arrays.asList("a.png", "s.png", "s7.png", "p70.png"), data.allImagesUrls.get("1"));
        assertEquals(Arrays.asList("s7.wav", "p70.wav"), data.allAudioUrls.get("1"));
        assertEquals(Arrays.asList("p20.png"), data.allImagesUrls.get("2"));
        // One create, then one load, then exactly five On Success refresh reports.
        assertEquals(Arrays.asList("create", "load", "refresh On Success", "refresh On Success", "refresh On Success",
                "refresh On Success", "refresh On Success"), told);
    }

    @Test
    public void incompleteOrUnsuccessfulAnswersBuildNoFurtherBooks() {
        // With success false nothing is built from the data, yet the list still holds four entries
        // and its first has no id, so padding happens even then.
        assertEquals(4, parse("{'success': false, 'data': [{'id': 1, 'type': 'STORY', 'stories': [], 'passages': []}]}").size());
        assertNull(ModelFactoryData.getInstance().allBooksAndStories.get(0).getId());

        // The list is cleared so the second parse starts empty; with no data key at all the result
        // is expected to be an empty list, with no padding.
        ModelFactoryData.getInstance().allBooksAndStories.clear();
        assertEquals(0, parse("{'success': true}").size());
    }

    @Test
    public void aMissingArrayLeavesOutOnlyItsOwnPart() {
        // Each book lacks one of its arrays except book 3, which lacks both; only book 3 is
        // expected to be dropped.
        List<BookModel> books = parse("{'success': true, 'data': ["
                + "{'id': 1, 'type': 'STORY', 'passages': []},"
                + "{'id': 2, 'type': 'NONE_STORY', 'stories': []},"
                + "{'id': 3, 'type': 'STORY'},"
                + "{'id': 4, 'type': 'STORY', 'stories': [{'id': 40, 'ordering': 1},"
                + "  {'id': 41, 'passages': [{'id': 410, 'content': 'C', 'ordering': '0'}]}]},"
                + "{'id': 5, 'type': 'NONE_STORY', 'passages': [{'id': 50, 'ordering': '0'}, {'id': 51, 'ordering': '1', 'answers': []}]}]}");

        // With book 3 gone, the four entries are books 1, 2, 4 and 5 in their original order.
        assertEquals(Arrays.asList("1", "2", "4", "5"), Arrays.asList(books.get(0).getId(), books.get(1).getId(),
                books.get(2).getId(), books.get(3).getId()));
        assertNull(books.get(0).getStories());
        assertNull(books.get(1).getPassages());
        List<BookModel.Story> stories = books.get(2).getStories();
        assertEquals(2, stories.size());
        // Story 40 has no passages key and gets null; story 41 has no ordering and is still built
        // with its passages.
        assertNull(stories.get(0).getPassages());
        assertEquals("C", stories.get(1).getPassages().get(0).getContent());
        // Passage 50 has no answers key and is still kept.
        assertEquals(2, books.get(3).getPassages().size());
    }
}
