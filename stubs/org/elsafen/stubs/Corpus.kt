// Stand-in data: the small corpus the stand-in engines of StubEngines.kt search.
package org.elsafen.stubs

/** One page the stand-in engines know; [date] is ISO yyyy-MM-dd, [vertical] one of web, news, forums, academic. */
data class Doc(val title: String, val url: String, val snippet: String, val date: String?, val vertical: String = "web")

/** The small corpus the stand-in engines search. */
val CORPUS = listOf(
    Doc("Kotlin programming language", "https://kotlinlang.org/", "Kotlin is a concise, multiplatform programming language by JetBrains.", "2026-03-01"),
    Doc("Kotlin coroutines guide", "https://kotlinlang.org/docs/coroutines-guide.html", "Coroutines make asynchronous code in Kotlin sequential and readable.", "2025-11-20"),
    Doc("Kotlin (programming language)", "https://en.wikipedia.org/wiki/Kotlin_(programming_language)", "Kotlin is a cross-platform, statically typed programming language with type inference.", "2026-01-15"),
    Doc("Android developers: build apps with Kotlin", "https://developer.android.com/kotlin", "Write better Android apps faster with Kotlin and Jetpack Compose.", "2026-02-10"),
    Doc("Why is my Kotlin build slow?", "https://www.reddit.com/r/Kotlin/comments/slowbuild/", "Forum thread: Gradle and Kotlin compiler daemon tips for faster builds.", "2026-04-02", "forums"),
    Doc("Kotlin coroutine cancellation question", "https://stackoverflow.com/questions/kotlin-coroutine-cancel", "How do I cancel a coroutine job in Kotlin when the screen closes?", "2025-09-05", "forums"),
    Doc("10 Kotlin tips you must know in 2026", "https://contentfarm.ai/kotlin-tips", "Unlock the power of Kotlin with these amazing tips generated for you.", "2026-04-10"),
    Doc("Kotlin 2.3 released", "https://blog.jetbrains.com/kotlin/2026/kotlin-2-3-released/", "News: the new Kotlin release brings a faster compiler and new language features.", "2026-04-12", "news"),
    Doc("Espresso coffee brewing basics", "https://www.coffeegeek.com/guides/espresso", "Grind size, dose and pressure: how to brew espresso coffee at home.", "2024-06-01"),
    Doc("Coffee", "https://en.wikipedia.org/wiki/Coffee", "Coffee is a beverage brewed from roasted coffee beans of the Coffea plant.", "2025-12-01"),
    Doc("Coffee prices rise after poor harvest", "https://www.reuters.com/markets/coffee-prices-harvest", "News: coffee futures climbed as harvest forecasts fell in Brazil.", "2026-04-08", "news"),
    Doc("Perovskite solar cell efficiency study", "https://arxiv.org/abs/2601.01234", "Academic paper on improving perovskite solar cell efficiency and stability.", "2026-01-05", "academic"),
    Doc("Kind of Blue by Miles Davis", "https://open.spotify.com/album/kindofblue", "Listen to the jazz album Kind of Blue by Miles Davis.", "2019-01-01"),
    Doc("Dune (2021 film)", "https://www.imdb.com/title/tt1160419/", "Dune film directed by Denis Villeneuve, based on the novel by Frank Herbert.", "2021-10-22"),
    Doc("Dune by Frank Herbert", "https://www.goodreads.com/book/show/dune", "Read reviews of the science fiction novel Dune by Frank Herbert.", "2020-05-05"),
    Doc("Dune: Spice Wars", "https://store.steampowered.com/app/1605220/Dune_Spice_Wars/", "Play the strategy game Dune: Spice Wars set on the desert planet Arrakis.", "2023-09-14"),
)
