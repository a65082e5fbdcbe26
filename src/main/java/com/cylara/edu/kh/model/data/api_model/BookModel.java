/*
 * Plain holders for the catalogue's tree: a book carries stories and/or passages, a story carries
 * passages, and a passage carries answers. Every class is fields with setters and getters and no
 * other logic, so each value reads back exactly as set, with no checks, defaults or conversion
 * beyond Java's own (null for objects, 0 for an int). Several fields, such as description,
 * isPublished and the timestamps, have setters but no getters here, so they are kept but cannot be
 * read through these classes. Each list getter hands back the very list that was set, so changes
 * made through it show in the model.
 */
package com.cylara.edu.kh.model.data.api_model;

import java.util.List;

/**
 * A book of the catalogue as NBCNewWebService reads it from the API: a STORY book holds stories,
 * each with its passages; a NONE_STORY book holds its passages itself. Lists stay null until set,
 * and a blank book (null id) pads the main menu grid.
 */
public class BookModel {

    private String id;
    private String title;
    private String description;
    private String imageUrl;
    private String sponsorUrl;
    /**
     * Free text as set; nothing here checks that it is one of the two kinds, so code that branches
     * on it must handle other values and null.
     */
    private String type;
    private String isPublished;
    private String createdAt;
    private String updatedAt;
    /**
     * The class does not stop a book from having both lists set, or neither.
     */
    private List<Story> stories;
    private List<Passage> passages;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSponsorUrl() {
        return sponsorUrl;
    }

    public String getType() {
        return type;
    }

    public List<Story> getStories() {
        return stories;
    }

    public List<Passage> getPassages() {
        return passages;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSponsorUrl(String sponsorUrl) {
        this.sponsorUrl = sponsorUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsPublished(String isPublished) {
        this.isPublished = isPublished;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setStories(List<Story> stories) {
        this.stories = stories;
    }

    public void setPassages(List<Passage> passages) {
        this.passages = passages;
    }

    /**
     * A story of a STORY book: its slogan page (slogan, picture, background sound) and passages.
     * BookRoomScreen shows the stories sorted by ordering.
     */
    public static class Story {
        /**
         * Identity of the story as set; the class has no equals or hashCode, so two Story objects
         * with the same id are still different keys in a map or set.
         */
        private String id;
        private String title;
        private String slogan;
        private String imageUrl;
        private String audioUrl;
        /**
         * A primitive, so a story whose ordering is never set reads 0 and ties with any other such
         * story when sorted.
         */
        private int ordering;
        private String bookId;
        private String isPublished;
        private String createdAt;
        private String updatedAt;
        /**
         * The story's own pages, held apart from the book-level passages list.
         */
        private List<Passage> passages;

        public String getId() {
            return id;
        }

        public String getSlogan() {
            return slogan;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        /**
         * There is no compare method, so any sort by ordering is done by the caller on this value.
         */
        public int getOrdering() {
            return ordering;
        }

        public List<Passage> getPassages() {
            return passages;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSlogan(String slogan) {
            this.slogan = slogan;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public void setOrdering(int ordering) {
            this.ordering = ordering;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public void setIsPublished(String isPublished) {
            this.isPublished = isPublished;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public void setPassages(List<Passage> passages) {
            this.passages = passages;
        }
    }

    /**
     * One page: text, picture and narration. The ordering ("0".."n-1") keys the page in
     * SelectedBookData.selectedMapOrderingNums.
     */
    public static class Passage {
        private String id;
        private String name;
        private String content;
        private String storyId;
        private String imageUrl;
        private String audioUrl;
        /**
         * Kept as text, unlike Story's int ordering, so it must be parsed before any numeric use;
         * compared as text, "10" sorts before "2".
         */
        private String ordering;
        private String bookId;
        private String createdAt;
        private String updatedAt;
        /**
         * Each answer carries its own passageId, set separately from this list, so this class does
         * not keep the two in step.
         */
        private List<Answer> answers;

        public String getContent() {
            return content;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        /**
         * Returns the text as set, null when it was never set.
         */
        public String getOrdering() {
            return ordering;
        }

        public List<Answer> getAnswers() {
            return answers;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setStoryId(String storyId) {
            this.storyId = storyId;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public void setOrdering(String ordering) {
            this.ordering = ordering;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setUpdatedAt(String updatedAt) {
            this.updatedAt = updatedAt;
        }

        public void setAnswers(List<Answer> answers) {
            this.answers = answers;
        }

        /**
         * A quiz answer of a passage: GOOD_ANSWER or BAD_ANSWER.
         */
        public static class Answer {
            private String id;
            private String content;
            /**
             * Any value is accepted, not only the two named kinds; callers compare it as a plain
             * string.
             */
            private String type;
            private String passageId;
            private String createdAt;
            private String updatedAt;

            public String getId() {
                return id;
            }

            public String getContent() {
                return content;
            }

            public String getType() {
                return type;
            }

            public String getPassageId() {
                return passageId;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setPassageId(String passageId) {
                this.passageId = passageId;
            }

            public void setCreatedAt(String createdAt) {
                this.createdAt = createdAt;
            }

            public void setUpdatedAt(String updatedAt) {
                this.updatedAt = updatedAt;
            }
        }
    }
}
