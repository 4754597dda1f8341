/*
 * Part of the stand-in native device core (not the real thing): reads the SDK configuration,
 * "name=value" lines in the file named by $SDK_CONFIG, else ./SdkConfig.properties.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

/* Copies the value of name into out (size n); returns 1 if found. */
static int sdkconfig_lookup(const char *name, char *out, size_t n)
{
    const char *path = getenv("SDK_CONFIG");
    FILE *f = fopen(path && *path ? path : "SdkConfig.properties", "r");
    char line[1024];
    int found = 0;
    if (!f) return 0;
    while (!found && fgets(line, sizeof line, f)) {
        char *p = line, *eq, *end;
        while (isspace((unsigned char)*p)) p++;
        if (*p == '#' || *p == '!' || !(eq = strchr(p, '='))) continue;
        end = eq;
        while (end > p && isspace((unsigned char)end[-1])) end--;
        if ((size_t)(end - p) != strlen(name) || strncmp(p, name, end - p) != 0) continue;
        eq++;
        while (isspace((unsigned char)*eq)) eq++;
        end = eq + strlen(eq);
        while (end > eq && isspace((unsigned char)end[-1])) end--;
        *end = 0;
        snprintf(out, n, "%s", eq);
        found = 1;
    }
    fclose(f);
    return found;
}

