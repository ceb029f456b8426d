// Stand-in for the app's backend server on this machine (stubs/server; see StubServer).
package stub.server;

/** Profession_*: profession types (the questions and experts handlers belong here too). */
final class ProfessionApi {
    private ProfessionApi() {
    }

    static void register() {
        Api.on("Profession_professionTypeHome", req -> Reply.list(Store.seedList("professionTypes").asList()));
    }
}
