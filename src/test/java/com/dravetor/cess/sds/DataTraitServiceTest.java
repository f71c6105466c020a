/*
 * Exercises the trait service: create, update, and lookup by id, by key and version, by condition
 * and by page, then connector update and reset, data import, serving records and CSV download.
 * Each test creates its traits through a helper, in a project of its own.
 */
package com.dravetor.cess.sds;

import com.dravetor.cess.sds.spi.Page;
import com.dravetor.cess.sds.trait.DataTraitService;
import com.dravetor.cess.sds.trait.enums.ImportFeatureType;
import com.dravetor.cess.sds.trait.enums.ServingFeatureType;
import com.dravetor.cess.sds.trait.enums.ServingRuleType;
import com.dravetor.cess.sds.trait.spi.DataTrait;
import com.dravetor.cess.sds.trait.spi.ImporterJob;
import com.dravetor.cess.sds.trait.spi.ServingRecord;
import com.dravetor.cess.sds.trait.spi.ServingRule;
import com.dravetor.prophet.rest.exception.RestBaseException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.*;

class DataTraitServiceTest extends StandInTestBase {

    /**
     * Saves a trait with just project, key and version set and returns the server's copy.
     */
    private static DataTrait trait(int projectId, String traitKey, String traitVersion) {
        DataTrait trait = new DataTrait();
        trait.setProjectId(projectId);
        trait.setTraitKey(traitKey);
        trait.setTraitVersion(traitVersion);
        return client.getTraitService().createTraitInfo(trait);
    }

    @Test
    void traits() {
        DataTraitService traits = client.getTraitService();
        int projectId = newProject("p-traits");
        // The key holds an ampersand and a space, characters with special meaning in URLs, and
        // must still be matched exactly; a lookup of the prefix a finds nothing.
        DataTrait odd = trait(projectId, "a&b c", "1");
        DataTrait v1 = trait(projectId, "age", "1");
        DataTrait v2 = trait(projectId, "age", "2");
        v2.setName("age two");
        traits.updateTraitInfo(v2);
        assertEquals(v2, traits.getTraitInfo(projectId, v2.getId()));
        assertEquals(odd, traits.getTraitInfoByKeyAndVersion(projectId, "a&b c", "1"));
        assertNull(traits.getTraitInfoByKeyAndVersion(projectId, "a", "1"));

        DataTrait condition = new DataTrait();
        condition.setTraitKey("age");
        // A condition with only traitKey set matches both versions, returned in creation order.
        assertEquals(Arrays.asList(v1, v2), traits.getTraitList(projectId, condition));
        // Looking up by condition returns the first match, v1.
        assertEquals(v1, traits.getTraitInfo(projectId, condition));
        // Page 2 of size 1 over the two age versions holds only v2, while total still counts both
        // matches.
        Page<DataTrait, DataTrait> page = new Page<>();
        page.setCondition(condition);
        page.setPageNum(2);
        page.setPageSize(1);
        page = traits.getTraitListByPage(projectId, page);
        assertEquals(Collections.singletonList(v2), page.getRecords());
        assertEquals(2L, page.getTotal());

        assertTrue(traits.deleteTraitInfo(v1));
        // Once v1 is deleted, key age with version 1 finds nothing by condition, and a read by its
        // id fails with status 404.
        condition.setTraitVersion("1");
        assertNull(traits.getTraitInfo(projectId, condition));
        assertEquals(404, assertThrows(RestBaseException.class, () -> traits.getTraitInfo(projectId, v1.getId())).getStatus());
    }

    @Test
    void traitConnector() {
        DataTrait trait = trait(newProject("p-connector"), "age", "1");
        int projectId = trait.getProjectId();
        // The update returns the trait with the new connector map; reset clears it to null, and a
        // later read confirms the null was stored.
        assertEquals(Collections.singletonMap("topic", "ages"), client.getTraitService()
                .updateTraitConnector(projectId, trait.getId(), Collections.singletonMap("topic", "ages")).getConnector());
        assertNull(client.getTraitService().resetTraitConnector(projectId, trait.getId()).getConnector());
        assertNull(client.getTraitService().getTraitInfo(projectId, trait.getId()).getConnector());
    }

    @Test
    void traitDataImport() {
        DataTrait trait = trait(newProject("p-import"), "age", "1");
        // The job echoes the import type, source type, trait id and project id it was started
        // with.
        ImporterJob job = client.getTraitService().importData(trait.getProjectId(), trait.getId(), ImportFeatureType.FLDAG,
                "HIVE", Collections.singletonMap("table", "ages"));
        assertEquals(Arrays.asList(ImportFeatureType.FLDAG, "HIVE", trait.getId(), trait.getProjectId()),
                Arrays.asList(job.getImportFeatureType(), job.getSourceType(), job.getDataTraitId(), job.getProjectId()));
    }

    @Test
    void servingRecords() {
        DataTrait trait = trait(newProject("p-serving"), "age", "1");
        int projectId = trait.getProjectId();
        ServingRecord record = new ServingRecord();
        record.setServingType(ServingFeatureType.FLINK);
        record.setServingRule(new ServingRule());
        record.getServingRule().setProcessType(ServingRuleType.COMMON_STREAM);
        // The created record carries the trait id from the call and the same serving rule, and a
        // changed serving type is kept by the update.
        ServingRecord created = client.getTraitService().servingData(projectId, trait.getId(), record);
        assertEquals(trait.getId(), created.getDataTraitId());
        assertEquals(record.getServingRule(), created.getServingRule());
        created.setServingType(ServingFeatureType.HART);
        assertEquals(ServingFeatureType.HART, client.getTraitService().updateServingRecord(projectId, trait.getId(), created).getServingType());
        assertTrue(client.getTraitService().deleteServingRecord(projectId, trait.getId(), created.getId()));
    }

    @Test
    void csvDownload(@TempDir Path dir) throws IOException {
        // Downloading a file URI returns the file's bytes exactly, and a path to a missing file
        // fails with 404.
        Path csv = Files.write(dir.resolve("ages.csv"), "id,age\n1,30\n".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(Files.readAllBytes(csv), client.getTraitService().downloadCsv(1, csv.toUri().toString()));
        assertEquals(404, assertThrows(RestBaseException.class,
                () -> client.getTraitService().downloadCsv(1, dir.resolve("missing.csv").toString())).getStatus());
    }
}
