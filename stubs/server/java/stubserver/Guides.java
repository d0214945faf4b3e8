/*
 * load returns null when the data file is missing. info, pop and images read the parsed map, with
 * list and num turning absent or malformed fields into an empty list or zero. zip writes pop.json,
 * then one solid PNG for each path from images: 256 pixels square for map crops, 64 otherwise,
 * with the bytes reused for each colour and size. pop copies only the top level, so the ids it
 * adds to nested rows are written into the loaded map itself.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * Builds, from data/guides/ID.json, what the guide download reads: the version record of
 * check/guide/version, the "pop" JSON and the guide zip (pop.json plus one placeholder image per
 * file the app opens, laid out as under the app's IMAGE_FOLDER_PATH/ID/). Files are read on every
 * request, so editing a data file changes the next answer.
 */
final class Guides {
    static final String S3 = "https://s3-ap-northeast-1.amazonaws.com";
    static final String GUIDE_BUCKET = "/example-guide-storage/";

    private final Path dir;

    Guides(Path dataDir) { this.dir = dataDir.resolve("guides"); }

    static String base(int id) { return S3 + GUIDE_BUCKET + "guide/" + id + "/"; }
    static String zipUrl(int id) { return S3 + GUIDE_BUCKET + "guide_zip/guide_" + id + ".zip"; }
    static String popUrl(int id) { return base(id) + "pop.json"; }

    @SuppressWarnings("unchecked")
    Map<String, Object> load(int id) throws IOException {
        Path f = dir.resolve(id + ".json");
        if (!Files.isRegularFile(f)) return null;
        return (Map<String, Object>) Json.parse(Files.readString(f, StandardCharsets.UTF_8));
    }

    /** The record GameListDownloadThread reads. */
    Map<String, Object> info(Map<String, Object> g, int downloads) {
        int id = num(g.get("game_id"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("guide_id", id);
        r.put("guide_name", g.get("game_name"));
        r.put("guide_intro", g.get("game_intro"));
        r.put("guide_type", g.get("game_type"));
        r.put("guide_image", base(id) + "guideImage.jpg");
        r.put("guide_small_image", base(id) + "guideImage.jpg");
        r.put("guide_medium_image", base(id) + "guideImage.jpg");
        List<String> spotImages = new ArrayList<>();
        for (Map<String, Object> s : list(g, "spot_list")) spotImages.add(base(id) + s.get("spot_folder_id") + "/spotImage/0.jpg");
        r.put("guide_spot_image_list", String.join(",", spotImages));
        r.put("guide_rank_count", 0);
        r.put("guide_avg_rank", 0.0);
        r.put("guide_update_time", g.get("game_update_time"));
        r.put("city_name", g.get("game_region"));
        r.put("city_name_eng", g.get("game_region_eng"));
        r.put("guide_version", g.get("game_version"));
        r.put("guide_zip_version", g.get("guide_zip_version"));
        r.put("guide_pop_version", g.get("guide_pop_version"));
        r.put("guide_download_count", downloads);
        r.put("guide_publicity", 1);
        r.put("user_id", g.get("user_id"));
        r.put("user_nickname", g.get("user_name"));
        r.put("user_image", base(id) + "author.png");
        r.put("user_auth", 1);
        r.put("guide_create_num", 1);
        r.put("guide_recommend_num", 0);
        r.put("guide_price", 0);
        r.put("has_purchased", 0);
        r.put("has_merchandise", 0);
        r.put("guide_spot_voice_check", 0);
        r.put("guide_indoor_or_outdoor", g.get("game_indoor_or_outdoor"));
        r.put("guide_zip", zipUrl(id));
        r.put("guide_pop_url", popUrl(id));
        return r;
    }

    /**
     * The pop JSON: the data file with the game-level fields the app stores and the ids each
     * child row needs (guide_id, game_id, map_id, puzzle_id), so every row parses on its own.
     */
    Map<String, Object> pop(Map<String, Object> g) {
        int id = num(g.get("game_id"));
        Map<String, Object> p = new LinkedHashMap<>(g);
        p.put("game_img", base(id) + "guideImage.jpg");
        p.put("stage_num", list(g, "spot_list").size());
        if (g.get("dice_favorites") != null) {
            for (Map<String, Object> s : list(g, "spot_list")) s.putIfAbsent("favorites", g.get("dice_favorites"));
        }
        List<String> mapIds = new ArrayList<>();
        for (Map<String, Object> m : list(g, "maps")) {
            mapIds.add(String.valueOf(m.get("map_id")));
            for (Map<String, Object> k : list(m, "markers")) k.put("map_id", m.get("map_id"));
        }
        p.put("map_id", String.join(",", mapIds));
        p.put("guide_zip", zipUrl(id));
        p.put("guide_pop_url", popUrl(id));
        if (!p.containsKey("conversation")) p.put("conversation", null);
        for (String k : new String[]{"conversation", "ad", "exhibitor_data", "guide_language_data", "spot_language_data"}) {
            for (Map<String, Object> o : list(g, k)) { o.putIfAbsent("guide_id", id); o.putIfAbsent("game_id", id); }
        }
        Object pz = g.get("puzzle");
        if (pz instanceof Map) {
            @SuppressWarnings("unchecked") Map<String, Object> puzzle = (Map<String, Object>) pz;
            puzzle.putIfAbsent("guide_id", id);
            for (String k : new String[]{"puzzle_item", "puzzle_item_word_pack"}) {
                for (Map<String, Object> o : list(puzzle, k)) { o.putIfAbsent("guide_id", id); o.putIfAbsent("puzzle_id", puzzle.get("puzzle_id")); }
            }
        }
        return p;
    }

    /** Every image file of the guide, relative to its folder; the app opens these paths. */
    Set<String> images(Map<String, Object> g) {
        Set<String> f = new LinkedHashSet<>();
        f.add("guideImage.jpg");
        for (Map<String, Object> s : list(g, "spot_list")) {
            Object folder = s.get("spot_folder_id");
            for (int k = 0; k < Math.max(1, num(s.get("spot_image_count"))); k++) f.add(folder + "/spotImage/" + k + ".jpg");
            for (int k = 0; k < num(s.get("spot_recognition_result_image_count")); k++) f.add(folder + "/spotRecognitionResultImage/" + k + ".png");
            if (s.get("spot_content_image") != null) f.add(folder + "/gameContent/0.jpg");
        }
        for (Map<String, Object> c : list(g, "conversation")) f.add("conversation/" + c.get("person_image") + ".png");
        for (Map<String, Object> a : list(g, "activity")) {
            Object aid = a.get("activity_id");
            f.add("activity/" + aid + "/activity_" + aid + "_offline_prize_image.jpg");
        }
        for (Map<String, Object> s : list(g, "stamp")) f.add("activity/" + s.get("activity_id") + "/stamp/stamp_" + s.get("stamp_id") + ".png");
        for (Map<String, Object> a : list(g, "ad")) f.add("ad/ad_" + a.get("ad_id") + ".jpg");
        for (Map<String, Object> m : list(g, "maps")) {
            String mp = "map/" + m.get("map_id") + "/";
            f.add(mp + "downSample/downSample.jpg");
            for (int level : new int[]{1000, 500, 250, 125}) {
                int cols = (int) Math.ceil(num(m.get("map_width")) * level / 1000.0 / 256);
                int rows = (int) Math.ceil(num(m.get("map_height")) * level / 1000.0 / 256);
                for (int c = 0; c < Math.max(1, cols); c++)
                    for (int r = 0; r < Math.max(1, rows); r++) f.add(mp + "crop/" + level + "/" + c + "_" + r + ".jpg");
            }
        }
        return f;
    }

    byte[] zip(Map<String, Object> g) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            z.putNextEntry(new ZipEntry("pop.json"));
            z.write(Json.write(pop(g)).getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
            for (String f : images(g)) {
                z.putNextEntry(new ZipEntry(f));
                z.write(png(f, f.contains("/crop/") ? 256 : 64));
                z.closeEntry();
            }
        }
        return bo.toByteArray();
    }

    private static final Map<String, byte[]> PNG_CACHE = new LinkedHashMap<>();

    /** A one-colour PNG; the colour follows the name, so different files look different. */
    static synchronized byte[] png(String name, int size) throws IOException {
        Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
        String key = c.getRGB() + "/" + size;
        byte[] b = PNG_CACHE.get(key);
        if (b == null) {
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(c);
            g.fillRect(0, 0, size, size);
            g.dispose();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            b = bo.toByteArray();
            PNG_CACHE.put(key, b);
        }
        return b;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<>();
    }

    static int num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try { return o == null ? 0 : Integer.parseInt(o.toString().trim()); } catch (NumberFormatException e) { return 0; }
    }
}
