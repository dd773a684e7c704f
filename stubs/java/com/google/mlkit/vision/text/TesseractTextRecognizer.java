/*
 * Reads text by saving the bitmap as a temporary PNG, running the tesseract command on one shared
 * worker thread and building blocks, lines and words from its TSV rows. Unlike ML Kit, which also
 * reads media images, byte buffers and MlImage, every input here that is not a bitmap fails with
 * INVALID_ARGUMENT.
 */
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for ML Kit's on-device text recognizer: it writes the image to a PNG file, runs Debian's
 * {@code tesseract <png> stdout -l <lang> tsv} and builds ML Kit's Text (blocks, lines, words with
 * their boxes) from tesseract's layout rows. Bitmap input only (what the app hands it).
 */
public class TesseractTextRecognizer implements TextRecognizer {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final String language;

    TesseractTextRecognizer(String language) {
        this.language = language;
    }

    @Override
    public Task<Text> process(InputImage image) {
        return process(image.getBitmapInternal(), image.getRotationDegrees());
    }

    /**
     * rotationDegrees is ignored here, so a rotated bitmap is read as it lies, whereas ML Kit
     * turns the image by that angle before recognizing it.
     */
    @Override
    public Task<Text> process(Bitmap bitmap, int rotationDegrees) {
        TaskCompletionSource<Text> source = new TaskCompletionSource<>();
        if (bitmap == null) {
            source.setException(new MlKitException("Only bitmap images are read here", MlKitException.INVALID_ARGUMENT));
            return source.getTask();
        }
        EXECUTOR.execute(() -> {
            try {
                source.setResult(recognize(bitmap));
            } catch (Exception e) {
                source.setException(e instanceof MlKitException ? e : new MlKitException(String.valueOf(e), MlKitException.INTERNAL, e));
            }
        });
        return source.getTask();
    }

    private Text recognize(Bitmap bitmap) throws Exception {
        File png = File.createTempFile("ocr", ".png");
        try {
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ProcessBuilder tesseract = new ProcessBuilder("tesseract", png.getAbsolutePath(), "stdout", "-l", language, "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            // One thread: OpenMP's spinning worker threads slow a busy machine down many times over.
            tesseract.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = tesseract.start();
            String tsv = readAll(process.getInputStream());
            if (process.waitFor() != 0) {
                throw new MlKitException("tesseract failed", MlKitException.INTERNAL);
            }
            return parseTsv(tsv);
        } finally {
            png.delete();
        }
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }

    /** Rows: level page block par line word left top width height conf text. */
    private Text parseTsv(String tsv) {
        Map<String, List<String[]>> lineWords = new LinkedHashMap<>();
        Map<String, Rect> lineBoxes = new LinkedHashMap<>();
        Map<String, Rect> blockBoxes = new LinkedHashMap<>();
        for (String row : tsv.split("\n")) {
            String[] f = row.split("\t", -1);
            if (f.length < 12 || !f[0].matches("\\d+")) {
                continue;
            }
            int level = Integer.parseInt(f[0]);
            String block = f[2];
            String line = f[2] + "." + f[3] + "." + f[4];
            Rect box = new Rect(Integer.parseInt(f[6]), Integer.parseInt(f[7]),
                    Integer.parseInt(f[6]) + Integer.parseInt(f[8]), Integer.parseInt(f[7]) + Integer.parseInt(f[9]));
            if (level == 2) {
                blockBoxes.put(block, box);
            } else if (level == 4) {
                lineBoxes.put(line, box);
            } else if (level == 5 && !f[11].trim().isEmpty()) {
                lineWords.computeIfAbsent(line, k -> new ArrayList<>()).add(f);
            }
        }
        Map<String, List<Text.Line>> blockLines = new LinkedHashMap<>();
        for (Map.Entry<String, List<String[]>> entry : lineWords.entrySet()) {
            List<Text.Element> elements = new ArrayList<>();
            StringBuilder lineText = new StringBuilder();
            float confidence = 0;
            for (String[] w : entry.getValue()) {
                Rect box = new Rect(Integer.parseInt(w[6]), Integer.parseInt(w[7]),
                        Integer.parseInt(w[6]) + Integer.parseInt(w[8]), Integer.parseInt(w[7]) + Integer.parseInt(w[9]));
                float conf = Float.parseFloat(w[10]) / 100f;
                // Every word, line and block reports the language "und" and an angle of 0 in this
                // stub, unlike ML Kit, which reports the language and angle it found.
                elements.add(new Text.Element(w[11], box, corners(box), "und", new Matrix(), 0f, conf, Collections.emptyList()));
                lineText.append(lineText.length() > 0 ? " " : "").append(w[11]);
                confidence += conf;
            }
            Rect box = lineBoxes.get(entry.getKey());
            blockLines.computeIfAbsent(entry.getKey().substring(0, entry.getKey().indexOf('.')), k -> new ArrayList<>())
                    .add(new Text.Line(lineText.toString(), box, corners(box), "und", new Matrix(), elements, 0f,
                            confidence / elements.size()));
        }
        List<Text.TextBlock> blocks = new ArrayList<>();
        StringBuilder all = new StringBuilder();
        for (Map.Entry<String, List<Text.Line>> entry : blockLines.entrySet()) {
            StringBuilder blockText = new StringBuilder();
            for (Text.Line line : entry.getValue()) {
                blockText.append(blockText.length() > 0 ? "\n" : "").append(line.getText());
            }
            Rect box = blockBoxes.get(entry.getKey());
            blocks.add(new Text.TextBlock(blockText.toString(), box, corners(box), "und", new Matrix(), entry.getValue()));
            all.append(all.length() > 0 ? "\n" : "").append(blockText);
        }
        return new Text(all.toString(), blocks);
    }

    private static List<Point> corners(Rect r) {
        if (r == null) {
            return Collections.emptyList();
        }
        List<Point> points = new ArrayList<>();
        points.add(new Point(r.left, r.top));
        points.add(new Point(r.right, r.top));
        points.add(new Point(r.right, r.bottom));
        points.add(new Point(r.left, r.bottom));
        return points;
    }

    @Override
    public Task<Text> process(MlImage image) {
        return unsupported();
    }

    @Override
    public Task<Text> process(Image image, int rotationDegrees) {
        return unsupported();
    }

    @Override
    public Task<Text> process(Image image, int rotationDegrees, Matrix matrix) {
        return unsupported();
    }

    @Override
    public Task<Text> process(ByteBuffer buffer, int width, int height, int rotationDegrees, int format) {
        return unsupported();
    }

    private Task<Text> unsupported() {
        TaskCompletionSource<Text> source = new TaskCompletionSource<>();
        source.setException(new MlKitException("Only bitmap images are read here", MlKitException.INVALID_ARGUMENT));
        return source.getTask();
    }

    @Override
    public int getDetectorType() {
        return TYPE_TEXT_RECOGNITION;
    }

    @Override
    public Feature[] getOptionalFeatures() {
        return new Feature[0];
    }

    /**
     * This close does nothing, while ML Kit's close releases the recognizer's resources.
     */
    @Override
    public void close() {
    }
}
